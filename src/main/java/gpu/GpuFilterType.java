/*
 * The list of photo filters, each holding a 4 × 5 colour matrix. Most matrices are built by tone,
 * which chains saturation, contrast, gains and offsets into one ColorMatrix. TONE_TIME uses a
 * fixed sepia matrix. FilterApplier reads the matrix through getMatrix and applies it to each
 * pixel.
 */
package gpu;

import android.graphics.ColorMatrix;

/**
 * Photo filters. Each one is a colour transform (a 4x5 colour matrix on 0..255 channels) that
 * FilterApplier computes on the bitmap; NOFILTER is the identity.
 */
public enum GpuFilterType {
    /**
     * All neutral values give the identity; FilterApplier returns the source for NOFILTER without
     * using the matrix.
     */
    NOFILTER(tone(1f, 1f, 1f, 1f, 1f, 0f, 0f, 0f)),
    TONE_YOUNG(tone(1.3f, 1.05f, 1f, 1f, 1f, 10f, 10f, 10f)),
    TONE_WARM(tone(1f, 1f, 1.12f, 1.02f, 0.85f, 0f, 0f, 0f)),
    TONE_NATURAL(tone(0.85f, 1.1f, 1f, 1f, 1f, 0f, 0f, 0f)),
    TONE_ROMANCE(tone(1f, 1f, 1.1f, 0.95f, 1.05f, 15f, 0f, 5f)),
    TONE_PURE(tone(0.9f, 0.9f, 1f, 1f, 1f, 25f, 25f, 25f)),
    TONE_TIME(sepia()),
    TONE_MORNING(tone(1f, 1f, 1.05f, 1.05f, 0.95f, 20f, 20f, 20f)),
    TONE_ONCE(tone(0.6f, 0.75f, 1f, 1f, 1f, 40f, 40f, 40f)),
    TONE_CUPCAKE(tone(1f, 1f, 1.05f, 0.9f, 1.1f, 0f, 0f, 0f)),
    TONE_FROYO(tone(1f, 1f, 0.9f, 1.1f, 1.05f, 0f, 0f, 0f)),
    TONE_ECLAIR(tone(1.1f, 1.25f, 1f, 1f, 1f, 0f, 0f, 0f)),
    TONE_APPLE(tone(1f, 1f, 0.95f, 1.15f, 0.9f, 0f, 0f, 0f)),
    TONE_CHERRY(tone(1f, 1f, 1.25f, 0.9f, 0.9f, 0f, 0f, 0f)),
    TONE_COCONUT(tone(0.3f, 1f, 1f, 1f, 1f, 25f, 20f, 10f)),
    TONE_PINK(tone(1f, 1f, 1f, 1f, 1f, 40f, 0f, 20f)),
    TONE_YELLOW(tone(1f, 1f, 1.1f, 1.1f, 0.7f, 0f, 0f, 0f)),
    TONE_HULK(tone(1f, 1f, 0.7f, 1.3f, 0.7f, 0f, 0f, 0f)),
    TONE_BLUE(tone(1f, 1f, 0.8f, 0.95f, 1.3f, 0f, 0f, 0f));

    private final float[] matrix;

    GpuFilterType(float[] matrix) {
        this.matrix = matrix;
    }

    /** The 4x5 colour matrix, row-major (R, G, B, A rows; last column is the offset). */
    public float[] getMatrix() {
        // Returns a copy, so a caller cannot change the matrix shared by every use of the
        // constant.
        return matrix.clone();
    }

    /**
     * Saturation, then contrast around mid-grey, then per-channel gains, then per-channel offsets.
     */
    private static float[] tone(float saturation, float contrast, float r, float g, float b,
                                float dr, float dg, float db) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        // The offset keeps mid-grey fixed. For contrast 1.3, t = -38.4, so 128 × 1.3 - 38.4 = 128;
        // for TONE_PURE's 0.9, t = 12.8.
        float t = 128f * (1f - contrast);
        // postConcat applies the given matrix after the current one, which gives saturation, then
        // contrast, then gains and offsets.
        cm.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, t,
                0, contrast, 0, 0, t,
                0, 0, contrast, 0, t,
                0, 0, 0, 1, 0}));
        cm.postConcat(new ColorMatrix(new float[]{
                r, 0, 0, 0, dr,
                0, g, 0, 0, dg,
                0, 0, b, 0, db,
                0, 0, 0, 1, 0}));
        return cm.getArray();
    }

    private static float[] sepia() {
        // The alpha row is the identity, so sepia keeps transparency and changes only the colour
        // channels.
        return new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0};
    }
}
