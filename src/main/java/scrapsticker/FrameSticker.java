/*
 * Draws a decoration bitmap through the canvas matrix, with two toggles that mirror it left-right
 * and turn it upside down about its own centre.
 */
package scrapsticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

import stickeritem.BaseItem;

/**
 * A decoration sticker of the scrapbook; it can be mirrored and flipped.
 */
public class FrameSticker extends BaseItem {

    private boolean mirrored;
    private boolean flipped;

    public FrameSticker(int canvasWidth) {
        super(canvasWidth);
    }

    public void setFrameSelected(boolean selected) {
        setSelected(selected);
    }

    /**
     * Mirrors left-right; a second call undoes it.
     */
    public void flip() {
        mirrored = !mirrored;
    }

    /**
     * Turns upside down; a second call undoes it.
     */
    public void unflip() {
        flipped = !flipped;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The save/restore pair keeps the matrix and mirror scale from leaking into items drawn
        // later.
        canvas.save();
        canvas.concat(matrix);
        // A -1 scale about the bitmap centre flips the image in place: for a 200 by 100 bitmap the
        // pivot is (100, 50), so the flipped copy covers the same area.
        canvas.scale(mirrored ? -1 : 1, flipped ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }
}
