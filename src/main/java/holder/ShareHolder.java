/*
 * Plain static fields shared across screens. A value stays until someone overwrites it or sets it
 * to null, and the bitmaps stay reachable for as long.
 */
package holder;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Static hand-over between screens: the editor's result and where it was saved, and the crop
 * result for the scrapbook.
 */
public final class ShareHolder {

    public static Bitmap bitmap;
    public static Uri uri;
    public static String imagePath;
    public static Bitmap cropResult;

    private ShareHolder() {
    }
}
