package app.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

/**
 * Pan/zoom image view that can also mirror its image.
 */
public class ZoomImageView extends ImageViewTouch {

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Mirrors the image about the view centre; sx, sy are 1 or -1. */
    protected void flipImage(float sx, float sy) {
        PointF center = getCenter();
        mSuppMatrix.postScale(sx, sy, center.x, center.y);
        setImageMatrix(getImageViewMatrix());
    }

    /** A mirrored matrix has a negative scale entry; the zoom is its size. */
    @Override
    protected float getScale(Matrix matrix) {
        return Math.abs(super.getScale(matrix));
    }

    public void recycleBitmap() {
        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable instanceof IBitmapDrawable ? ((IBitmapDrawable) drawable).getBitmap() : null;
        setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
