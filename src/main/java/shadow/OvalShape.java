/*
 * Draws the shadow as an oval filling the bounds set in setup.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Paint;

public class OvalShape extends BaseShape {

    public OvalShape() {
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        canvas.drawOval(bounds, paint);
    }
}
