/*
 * Clips a cell to an oval stretched to twice the cell's size away from its gravity edge, so the
 * cell shows the half whose cut edge lies on that side. containsPoint tests a touch against the
 * same oval, so hit testing matches the drawn shape.
 */
package app.layout;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;

import app.canvas.LayoutImageView;

/**
 * Half-oval cell whose flat side lies on the gravity edge (an arch for BOTTOM); any other gravity
 * gives a full oval.
 */
public class GravityDrawable extends ClipLayoutDraw {

    private final int gravity;

    public GravityDrawable(LayoutImageView layout, int gravity) {
        super(layout);
        this.gravity = gravity;
    }

    private RectF oval(float width, float height) {
        switch (gravity) {
            case Gravity.BOTTOM:
                // The oval spans twice the height downward; the cell shows its top half, flat
                // along the bottom edge.
                return new RectF(0, 0, width, 2 * height);
            case Gravity.TOP:
                return new RectF(0, -height, width, height);
            case Gravity.LEFT:
                return new RectF(-width, 0, width, height);
            case Gravity.RIGHT:
                return new RectF(0, 0, 2 * width, height);
            // Only a bare TOP, BOTTOM, LEFT or RIGHT matches. CENTER, or a combined value such as
            // TOP|LEFT, gives the inscribed oval.
            default:
                return new RectF(0, 0, width, height);
        }
    }

    @Override
    protected Path getShape(float width, float height) {
        Path path = new Path();
        path.addOval(oval(width, height), Path.Direction.CW);
        return path;
    }

    /** x, y relative to the cell's top left. */
    public boolean containsPoint(float x, float y) {
        RectF cell = new RectF();
        layout.getLocationRect(cell);
        // Points outside the cell are rejected first, since the oval extends beyond it.
        if (x < 0 || y < 0 || x > cell.width() || y > cell.height()) {
            return false;
        }
        RectF oval = oval(cell.width(), cell.height());
        float dx = (x - oval.centerX()) / (oval.width() / 2);
        float dy = (y - oval.centerY()) / (oval.height() / 2);
        // Normalised ellipse test. For a 200x100 BOTTOM cell the oval centre is (100, 100) with
        // radii 100. Point (100, 5) gives 0.9025 and is inside; point (5, 5) gives 1.805 and is
        // outside.
        return dx * dx + dy * dy <= 1;
    }
}
