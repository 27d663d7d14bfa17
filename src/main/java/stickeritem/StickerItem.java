/*
 * Keeps the separate rotate, scale and translate matrices of one placed item and combines them
 * into the matrix used for drawing and for the transform panel. The matrices are the objects
 * passed in, so whoever holds them changes the placement directly.
 */
package stickeritem;

import android.graphics.Matrix;

/**
 * A sticker placed on the canvas. On screen a point p of the item goes to
 * translate( c + scale( rotate( p - c ) ) ), c being the item centre (width/2, height/2).
 */
public class StickerItem {

    private final BaseItem sticker;
    private final Matrix rotateMatrix;
    private final Matrix translateMatrix;
    private final Matrix scaleMatrix;
    private final Matrix globalMatrix = new Matrix();
    /**
     * Read from the sticker once, at construction; the draw matrix pivots on half of them.
     */
    public int width;
    public int height;

    public StickerItem(BaseItem sticker, Matrix rotate, Matrix translate, Matrix scale) {
        this.sticker = sticker;
        this.rotateMatrix = rotate;
        this.translateMatrix = translate;
        this.scaleMatrix = scale;
        this.width = sticker.getWidth();
        this.height = sticker.getHeight();
    }

    public BaseItem getSticker() {
        return sticker;
    }

    public Matrix getRotateMatrix() {
        return rotateMatrix;
    }

    public Matrix getTranslateMatrix() {
        return translateMatrix;
    }

    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    /**
     * The item's own turn, applied about its centre before the scale.
     */
    public Matrix getLocalMatrix() {
        // The same object getRotateMatrix returns.
        return rotateMatrix;
    }

    /**
     * The canvas placement applied after the translation; the canvas has no offset of its own, so
     * this stays the identity.
     */
    public Matrix getGlobalMatrix() {
        return globalMatrix;
    }

    /**
     * The full item-to-screen matrix.
     */
    public Matrix getDrawMatrix() {
        // E.g. width 100, height 50, a 90-degree rotate, unit scale and translate (10, 20): the
        // point (100, 25) goes to (50, 0), turns to (0, 50), returns to (50, 75) and lands at (60,
        // 95).
        Matrix m = new Matrix();
        m.setTranslate(-width / 2f, -height / 2f);
        m.postConcat(rotateMatrix);
        m.postConcat(scaleMatrix);
        m.postTranslate(width / 2f, height / 2f);
        m.postConcat(translateMatrix);
        m.postConcat(globalMatrix);
        return m;
    }
}
