/*
 * Holds the bitmap and paint shared by all canvas items and reports its size from the bitmap;
 * subclasses override draw to add their own effects under the same matrix.
 */
package stickeritem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Anything drawn on the sticker canvas: a bitmap in its own coordinates (0,0 to width,height),
 * placed by the matrix the canvas passes to draw.
 */
public abstract class BaseItem {

    protected final int canvasWidth;
    protected Bitmap bitmap;
    protected boolean selected;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Set when a cached rendering of the item must be rebuilt before the next draw.
     */
    public boolean needRedraw;

    public BaseItem(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap invalidates anything built from the old one, such as PhotoSticker's alpha
        // mask.
        needRedraw = true;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        // Without a bitmap the size is 0 by 0.
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    /**
     * The longer side.
     */
    public float getSize() {
        // E.g. a 300 by 200 bitmap gives 300.
        return Math.max(getWidth(), getHeight());
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Whether selecting this item shows the transform panel.
     */
    public boolean isPanelVisible() {
        return true;
    }

    public void draw(Canvas canvas, Matrix matrix) {
        // A recycled bitmap cannot be drawn, so it is skipped like a missing one.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
