package saving;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welvenex.eidstorymaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cache.BitmapFileCache;

public final class ImageSaver {

    private ImageSaver() {
    }

    /**
     * On a worker thread: writes the bitmap to Pictures/<app_name>/<time>.jpg (or .png), enters it
     * into the MediaStore and reports the file path and the content Uri.
     */
    public static void save(final Context context, final Bitmap bitmap, final SaveDirectory directory,
                            final Bitmap.CompressFormat format, final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            context.getString(R.string.app_name));
                    boolean png = format == Bitmap.CompressFormat.PNG;
                    File file = new File(dir, System.currentTimeMillis() + (png ? ".png" : ".jpg"));
                    if (!write(file, bitmap, format)) {
                        throw new IOException("cannot write " + file);
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.SIZE, file.length());
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    callback.onSaved(file.getAbsolutePath(), uri);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        }).start();
    }

    /**
     * PNG to exactly that file; parent folders are created.
     */
    public static boolean save(String absolutePath, Bitmap bitmap) {
        return write(new File(absolutePath), bitmap, Bitmap.CompressFormat.PNG);
    }

    /**
     * PNG into the app cache directory under that name, where BitmapFileCache reads it.
     */
    public static boolean saveBitmap(String cacheName, Bitmap bitmap) {
        return write(BitmapFileCache.file(cacheName), bitmap, Bitmap.CompressFormat.PNG);
    }

    private static boolean write(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
