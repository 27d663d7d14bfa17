/*
 * Holds one mask outline already scaled to pixels, plus the gravity ShapeItem uses to place it in
 * a cell. setPath stores a scaled copy of the outline, and setGravity picks its placement.
 */
package app.canvas;

import android.graphics.Matrix;
import android.graphics.Path;
import android.view.Gravity;

/**
 * One outline of a shaped cell, in pixels, and where it sits in the cell.
 */
public class PathMask {

    private Path path = new Path();
    private int gravity = Gravity.NO_GRAVITY;

    public PathMask() {
    }

    /** path is in design units; scale turns them into pixels. */
    public void setPath(Path path, float scale) {
        // A fresh Path each call, so a null argument leaves an empty outline rather than the
        // previous one. A scale of 2 turns a 50-unit edge into 100 pixels.
        this.path = new Path();
        if (path != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            path.transform(matrix, this.path);
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    Path getPath() {
        return path;
    }

    int getGravity() {
        return gravity;
    }
}
