/*
 * Decodes an image URI into a bitmap reduced toward a requested size and turned upright by its
 * EXIF orientation. loadOriented first works out the rotation in degrees, then reads only the
 * image bounds, then decodes a downsampled RGB_565 bitmap through decodeScaled, and finally
 * rotates it if needed; any failure in that decode path yields null.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Load Bitmap from sd card/content
 */
public class BitmapLoader {

    /**
     * Fun to get a small image to handle
     * Load a scaled and orientated bitmap with image Uri
     * @param context the context accessing to application resources
     * @param imageUri the uri fo image we want to load
     * @param size the proper size we understand
     * @return the bitmap, or null if loading fails
     */
    public static Bitmap loadOriented(Context context, Uri imageUri, int size) {
        // -1 means no orientation is known and no rotation is applied; file URIs read EXIF from
        // their path, content URIs ask BitmapUtils first and fall back to EXIF on the resolved
        // path, and any exception in either leaves -1.
        int orientation = -1;
        String scheme = imageUri.getScheme();
        if(scheme != null){
            try{
                if(scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                    ExifInterface ei = new ExifInterface(imageUri.getPath());
                    orientation = (int) imaging.BitmapUtils
                            .exifToDegrees(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                }else if(scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)){
                    try {
                        orientation = imaging.BitmapUtils.getOrientation(context, imageUri);
                    } catch (Exception e) {
                        ExifInterface ei = new ExifInterface(imaging.BitmapUtils.getPath(context, imageUri));
                        orientation = (int) imaging.BitmapUtils
                                .exifToDegrees(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                    }
                }
            } catch (Exception e){
                orientation = -1;
            }
        }

        Bitmap bm = null;
        try {
            InputStream input = context.getContentResolver().openInputStream(imageUri);
            Options onlyBoundsOption = imaging.BitmapUtils.decodeBounds(context.getContentResolver().openInputStream(imageUri));
            input.close();
            // The full decode reads a freshly opened stream, separate from the one the bounds pass
            // consumed; the finally block closes it even when decoding throws.
            input = context.getContentResolver().openInputStream(imageUri);
            try {
                bm = decodeScaled(input, onlyBoundsOption, size, size);
            } finally {
                input.close();
            }

            // Rotation is skipped for -1 and 0; the unrotated bitmap is recycled only when
            // createBitmap returned a different object, so the result is never a recycled bitmap.
            if (orientation != -1 && orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation, bm.getWidth(), bm.getHeight());
                Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                if (rotatedBitmap != bm && !bm.isRecycled()) {
                    bm.recycle();
                }
                bm = rotatedBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bm;
    }

    /**
     * options must already hold the source width and height from decodeBounds, since inSampleSize
     * is computed from them and the target; RGB_565 stores two bytes per pixel instead of four for
     * ARGB_8888, halving memory at the cost of alpha.
     */
    private static Bitmap decodeScaled(InputStream is, Options options, int targetWidth, int targetHeight){
        options.inJustDecodeBounds = true;
        options.inSampleSize = imaging.BitmapUtils.calculateInSampleSize(options, targetWidth, targetHeight);
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(is, null, options);
    }
}
