/*
 * Draws an arbitrary path as the shadow; setPath keeps the given Path object itself.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Shadow of a path given relative to the top left of the bounds set up.
 */
public class PathShape extends BaseShape {

    private Path path = new Path();

    public PathShape() {
    }

    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        canvas.save();
        // Moving to the bounds' top-left lets the path use coordinates relative to it.
        canvas.translate(bounds.left, bounds.top);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
