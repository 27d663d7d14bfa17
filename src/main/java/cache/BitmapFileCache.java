/*
 * Maps a name to a file in the application's cache directory and loads or deletes it. Every call
 * reads the application's static context, so calls work only after it is set.
 */
package cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import java.io.File;

/**
 * Bitmaps kept as files in the app cache directory, where ImageSaver.saveBitmap writes them.
 */
public final class BitmapFileCache {

    private BitmapFileCache() {
    }

    public static File file(String name) {
        return new File(CollageQuickApplication.appContext.getCacheDir(), name);
    }

    public static Bitmap load(String name) {
        File file = file(name);
        // A missing file gives null, and decodeFile also returns null for a file it cannot decode.
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void delete(String name) {
        // The result of File.delete is ignored, so a missing file is not an error.
        file(name).delete();
    }
}
