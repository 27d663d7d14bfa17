/*
 * Draws the shadow as a rounded rectangle over the bounds.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RectShape extends BaseShape {

    private float radius;

    public RectShape() {
    }

    /**
     * Used for both corner axes; the default 0 gives square corners.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
