/*
 * Runs a colour-matrix filter over a bitmap's pixels and returns the result as a new ARGB_8888
 * bitmap. apply queues the work on one background thread and posts the result to the main thread.
 * filter does the work on the calling thread. It returns null for a missing or recycled source and
 * the source itself for NOFILTER or a null type.
 */
package gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import imaging.BitmapCallback;

/**
 * Applies a GpuFilterType to a bitmap on a worker thread and delivers the result on the main
 * thread. The source is left as it is; NOFILTER hands the source itself back.
 */
public final class FilterApplier {

    /**
     * One daemon worker, so jobs run one at a time in the order submitted and do not keep the
     * process alive.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "filter-applier");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FilterApplier() {
    }

    public static void apply(Context context, final Bitmap src, final GpuFilterType type, final BitmapCallback done) {
        EXECUTOR.execute(() -> {
            Bitmap result;
            try {
                result = filter(src, type);
            } catch (Exception | OutOfMemoryError e) {
                result = null;
            }
            final Bitmap out = result;
            // The callback always runs on the main thread, even when the result is null.
            MAIN.post(() -> {
                if (done != null) {
                    done.onBitmapLoaded(out);
                }
            });
        });
    }

    /** The filtered bitmap, computed on the calling thread. */
    static Bitmap filter(Bitmap src, GpuFilterType type) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        if (type == null || type == GpuFilterType.NOFILTER) {
            return src;
        }
        float[] m = type.getMatrix();
        int w = src.getWidth();
        int h = src.getHeight();
        // The whole image is copied as ints, at 4 bytes per pixel; a 4096 × 4096 source needs 64
        // MB for this array alone.
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The unsigned shift keeps alpha within 0 to 255. getPixels gives non-premultiplied
            // ARGB, so the matrix sees the plain channel values.
            int a = c >>> 24;
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            // Each row of the 4 × 5 matrix has five entries, so the R, G, B and A rows start at 0,
            // 5, 10 and 15.
            int nr = channel(m, 0, r, g, b, a);
            int ng = channel(m, 5, r, g, b, a);
            int nb = channel(m, 10, r, g, b, a);
            int na = channel(m, 15, r, g, b, a);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        float v = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4];
        // Clamps and rounds: 270.4 gives 255, -3 gives 0 and 100.6 gives 101.
        return v <= 0f ? 0 : (v >= 255f ? 255 : Math.round(v));
    }
}
