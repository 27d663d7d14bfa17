/*
 * Clips a cell to a rounded rectangle that covers its full width and height. The corner radius
 * comes from setRadius, is scaled by LayoutConfig.defaultShadowDepth and is then converted through
 * LayoutConfig.getRadius. The spacing is stored through setSpacing.
 */
package editor;

import android.graphics.Path;

import app.canvas.LayoutImageView;
import app.layout.ClipLayoutDraw;
import app.layout.LayoutConfig;

/**
 * Cell with round corners; radius 0.5 is the largest the adjust bar gives.
 */
public class RoundLayoutDraw extends ClipLayoutDraw {

    private float radius;
    private float spacing;

    public RoundLayoutDraw(LayoutImageView layout) {
        super(layout);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** The collage padding the cell was laid out with. */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    protected Path getShape(float width, float height) {
        // A new path is built on each call, so a radius change shows the next time the shape is
        // requested.
        float r = LayoutConfig.getInstance().getRadius(LayoutConfig.defaultShadowDepth * radius);
        Path path = new Path();
        // The path uses cell-local coordinates from (0, 0), with the same radius on both axes.
        path.addRoundRect(0, 0, width, height, r, r, Path.Direction.CW);
        return path;
    }
}
