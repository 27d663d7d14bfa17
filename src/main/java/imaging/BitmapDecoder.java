package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.image.BitmapLoader;

public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * Sampled decode of the image at uri, turned upright by its EXIF orientation; null on failure.
     */
    public static Bitmap decode(Context context, Uri uri, int maxSide) {
        return BitmapLoader.loadOriented(context, uri, maxSide);
    }

    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
