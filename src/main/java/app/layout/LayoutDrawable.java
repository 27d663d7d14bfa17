/*
 * Clips a cell to the oval inscribed in its width and height, rebuilt for each size the drawer
 * passes in.
 */
package app.layout;

import android.graphics.Path;

import app.canvas.LayoutImageView;

/**
 * Oval cell.
 */
public class LayoutDrawable extends ClipLayoutDraw {

    public LayoutDrawable(LayoutImageView layout) {
        super(layout);
    }

    @Override
    protected Path getShape(float width, float height) {
        Path path = new Path();
        path.addOval(0, 0, width, height, Path.Direction.CW);
        return path;
    }
}
