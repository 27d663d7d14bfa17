package imaging;

import android.graphics.Bitmap;

/**
 * One-shot bitmap result, delivered on the main thread; the bitmap is null when loading failed.
 */
public interface BitmapCallback {

    void onBitmapLoaded(Bitmap bitmap);
}
