/*
 * A background taken from a content Uri. The icon and the image both decode the Uri, scale the
 * result to a fixed square (200 for the icon, 300 for the image) and pass it to BlurHelper with
 * the same settings.
 */
package app.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import blur.BlurHelper;

import imaging.BitmapDecoder;

import java.io.InputStream;

public class UriImageItem extends CollageItem {

    private Uri uri;

    @Override
    public Bitmap getIconBitmap() {

        Bitmap bm = BitmapDecoder.scale(loadBitmap(getUri()),
                200, 200);
        return BlurHelper.blur(bm,
                18, true);
    }

    @Override
    public Bitmap getImageBitmap() {
        Bitmap bm = BitmapDecoder.scale(loadBitmap(getUri()),
                300, 300);
        return BlurHelper.blur(bm,
                18, true);
    }

    /**
     * Opens the stream through the item's context's ContentResolver and decodes at a sample size
     * of 6, so a 3000x2400 photo decodes to about 500x400. inJustDecodeBounds ends up false, so a
     * full decode is done. Any exception is printed and null is returned.
     */
    public Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;
            options.inJustDecodeBounds = false;
            InputStream is = context
                    .getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), options);
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
