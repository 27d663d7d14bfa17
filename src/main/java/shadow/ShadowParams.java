/*
 * Turns an elevation level into pixel values by scaling a dp table by the screen density;
 * BaseShape reads the public fields.
 */
package shadow;

import android.content.Context;

/**
 * Offsets and blur radii, in pixels, of the two shadow layers of one elevation level: a soft top
 * (ambient) layer and a sharper bottom (key) layer.
 */
public class ShadowParams {

    private static final float[][] LEVELS_DP = {
            // top offset, top blur, bottom offset, bottom blur
            {1.5f, 1.5f, 1f, 1f},
            {3f, 3f, 3f, 3f},
            {10f, 10f, 6f, 3f},
            {14f, 14f, 10f, 5f},
            {19f, 19f, 15f, 6f},
    };

    public float topShadowOffset;
    public float bottomShadowOffset;
    public float topShadowBlur;
    public float bottomShadowBlur;

    public ShadowParams() {
    }

    public void initDepth(Context context, ShadowDepth depth) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rows follow ShadowDepth's order, so a new constant needs a new row. E.g. Depth3 at
        // density 2 gives offsets 20 and 12 px, blurs 20 and 6 px.
        float[] level = LEVELS_DP[depth.ordinal()];
        topShadowOffset = level[0] * density;
        topShadowBlur = level[1] * density;
        bottomShadowOffset = level[2] * density;
        bottomShadowBlur = level[3] * density;
    }
}
