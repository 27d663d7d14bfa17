/*
 * Extends ImageViewTouch in three ways. The base matrix crops the image to fill the view.
 * DisplayType.NONE starts at zoom 1 over that base. Mirroring is applied to the library's
 * supplementary matrix, so it stacks with pan and zoom. getScale returns an absolute value, so a
 * flipped image reports the same zoom as an unflipped one.
 */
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
 * Pan/zoom image view that can also mirror its image. Its base matrix covers the view, and with
 * DisplayType.NONE scale 1 shows that base.
 */
public class ZoomImageView extends ImageViewTouch {

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scales the image to cover the view (the larger of the width and height ratios), centred. */
    @Override
    protected void getProperBaseMatrix(Drawable drawable, Matrix matrix) {
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        // E.g. a 400x200 image in a 300x300 view: max(0.75, 1.5) is 1.5, so the image becomes
        // 600x300 and overflows at the sides.
        float scale = Math.max(getWidth() / w, getHeight() / h);
        matrix.reset();
        matrix.postScale(scale, scale);
        // Continuing the example, the x offset is (300 - 600) / 2 = -150 and y is 0, so the
        // overflow is split evenly.
        matrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
    }

    @Override
    protected float getDefaultScale(DisplayType type) {
        // With NONE the zoom starts at exactly the covering base matrix; other types keep the
        // library default.
        return type == DisplayType.NONE ? 1f : super.getDefaultScale(type);
    }

    /** Mirrors the image about the view centre; sx, sy are 1 or -1. */
    protected void flipImage(float sx, float sy) {
        PointF center = getCenter();
        // Scaling about the view centre keeps the picture in place; flipping the same axis twice
        // restores the original.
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
        // The bitmap is taken before the view lets go of it and recycled only afterwards, so the
        // view is not left drawing a recycled bitmap.
        setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
