package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 *  Recycle ImageView
 */
public class ImageRecycler {


    /**
     * Recycle target view
     * if the view has {@link BitmapDrawable} set in the view,
     * it will recycle view logically and set src bitmap to null,
     * also the bitmapDrawable.callback will be set to null
     * @param imageView the target view we hope to recycle
     * @return true if recycle successful, or false if fail for some reason
     */
    public static boolean recycleImageView(ImageView imageView){
        if(imageView == null) return false;
        Drawable d = imageView.getDrawable();
        Bitmap b = null;
        if(d instanceof BitmapDrawable){
            // The view lets go of the bitmap before it is recycled, so the view never draws a
            // recycled bitmap.
            imageView.setImageBitmap(null);
            BitmapDrawable drawable = (BitmapDrawable) d;
            drawable.setCallback(null);
            b = drawable.getBitmap();
            // A null or already recycled bitmap is skipped. The method still returns true because
            // the drawable was a BitmapDrawable.
            if(b != null && !b.isRecycled()) {
                b.recycle();
            }
            return true;
        }
        return false;
    }
}
