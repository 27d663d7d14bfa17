/*
 * Draws a cell's photo through its pan/zoom matrix, cut to the shape a subclass returns.
 * drawLayout draws on screen in cell coordinates, and draw draws into an export canvas moved to
 * the cell's place and scaled. Both end in drawShape, which fills the shape in an offscreen layer,
 * keeps the photo only where the shape is, then clears an inset band along the outline. One Paint
 * is reused across calls, so its transfer mode is reset at the end.
 */
package app.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import app.canvas.LayoutImageView;

/**
 * Draws a cell's photo (with its pan/zoom matrix) cut to a shape; the subclasses give the shape.
 */
public abstract class ClipLayoutDraw implements LayoutDraw {

    protected final LayoutImageView layout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected ClipLayoutDraw(LayoutImageView layout) {
        this.layout = layout;
    }

    /** The shape in the cell's coordinates, for a cell of width x height. */
    protected abstract Path getShape(float width, float height);

    /** How far the shape's outline is cut back into it. */
    protected float getInset() {
        return 0;
    }

    @Override
    public void drawLayout(Canvas canvas) {
        drawShape(canvas, layout.getWidth(), layout.getHeight());
    }

    @Override
    public void draw(Canvas canvas, int canvasWidth, int canvasHeight, int viewWidth, int viewHeight) {
        RectF rect = new RectF();
        layout.getLayoutRect(rect);
        // One factor, taken from the widths, scales both axes; a 1080 px view exported at 2160 px
        // gives 2.
        float scale = canvasWidth / (float) viewWidth;
        canvas.save();
        canvas.scale(scale, scale);
        // Translated after scaling, so the offset is in view pixels and the cell then draws from
        // its own 0,0.
        canvas.translate(rect.left, rect.top);
        drawShape(canvas, rect.width(), rect.height());
        canvas.restore();
    }

    private void drawShape(Canvas canvas, float width, float height) {
        Bitmap bitmap = layout.getmBitmap();
        // Nothing is drawn without a live bitmap or with an empty cell.
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        // The layer keeps SRC_IN and CLEAR confined to this cell, so they do not erase what is
        // already on the canvas.
        int save = canvas.saveLayer(0, 0, width, height, null);
        Matrix matrix = layout.getImageViewMatrix();
        RectF photo = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(photo);
        // Clips to where the photo lands. Without it, shape pixels the bitmap does not cover would
        // stay filled with the paint's own colour.
        canvas.clipRect(photo);
        Path shape = getShape(width, height);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(shape, paint);
        // SRC_IN keeps the photo only where the shape was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, matrix, paint);
        float inset = getInset();
        if (inset > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the outline, so a width of twice the inset clears inset
            // pixels inside the shape; an inset of 4 clears a 4 px band.
            paint.setStrokeWidth(inset * 2);
            canvas.drawPath(shape, paint);
        }
        // Reset because the Paint is shared with the next call.
        paint.setXfermode(null);
        canvas.restoreToCount(save);
    }
}
