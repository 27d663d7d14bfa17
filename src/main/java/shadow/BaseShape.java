/*
 * Draws a shadow as two translucent copies of a subclass's shape, each pushed down by its own
 * offset and softened by its own blur, both taken from ShadowParams in setup. setup must run
 * before draw; until then bounds is empty.
 */
package shadow;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A shadow of one shape: two blurred layers offset downwards.
 */
public abstract class BaseShape {

    private static final int TOP_COLOR = 0x1F000000;
    private static final int BOTTOM_COLOR = 0x3D000000;

    protected final RectF bounds = new RectF();
    private final Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float topOffset;
    private float bottomOffset;

    public void setup(ShadowParams params, int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        topOffset = params.topShadowOffset;
        bottomOffset = params.bottomShadowOffset;
        topPaint.setColor(TOP_COLOR);
        // A BlurMaskFilter needs a positive radius, so a blur of 0 clears the filter and leaves
        // the layer sharp.
        topPaint.setMaskFilter(params.topShadowBlur > 0
                ? new BlurMaskFilter(params.topShadowBlur, BlurMaskFilter.Blur.NORMAL) : null);
        bottomPaint.setColor(BOTTOM_COLOR);
        bottomPaint.setMaskFilter(params.bottomShadowBlur > 0
                ? new BlurMaskFilter(params.bottomShadowBlur, BlurMaskFilter.Blur.NORMAL) : null);
    }

    public void draw(Canvas canvas) {
        // The lighter top layer goes first and the darker bottom one over it; each restore undoes
        // its translate so the offsets never add up.
        canvas.save();
        canvas.translate(0, topOffset);
        drawShape(canvas, topPaint);
        canvas.restore();
        canvas.save();
        canvas.translate(0, bottomOffset);
        drawShape(canvas, bottomPaint);
        canvas.restore();
    }

    /** Draws the shape at bounds with the layer's paint. */
    protected abstract void drawShape(Canvas canvas, Paint paint);
}
