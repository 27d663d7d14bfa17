/*
 * Holds a copy of a rectangle whose edges can be shifted one at a time. The resulting width and
 * height can be read without touching any view. Callers copy a rectangle in, apply the move, check
 * the size and read it back out.
 */
package editor;

import android.graphics.RectF;

/**
 * Scratch rectangle on which a border move is tried before it is applied.
 */
public class TransformPanel {

    private final RectF rect = new RectF();

    public TransformPanel() {
    }

    public void setLocationRect(RectF rect) {
        // Copies the values, so later changes to the caller's RectF do not reach this rectangle.
        this.rect.set(rect);
    }

    public void getLocationRect(RectF out) {
        out.set(rect);
    }

    public void adjustTop(float delta) {
        // Deltas add to an edge. For example, adjustTop(10) on top 0 and bottom 100 leaves a
        // height of 90. Nothing stops an edge from crossing the opposite edge, which gives a
        // negative size.
        rect.top += delta;
    }

    public void adjustBottom(float delta) {
        rect.bottom += delta;
    }

    public void adjustLeft(float delta) {
        rect.left += delta;
    }

    public void adjustRight(float delta) {
        rect.right += delta;
    }

    public float getWidth() {
        return rect.width();
    }

    public float getHeight() {
        return rect.height();
    }
}
