/*
 * Works on an int ARGB array copied out of the bitmap. boxBlur runs four times, alternating
 * between the pixels and tmp arrays, and the result is written back. boxBlur keeps a running sum
 * per channel along each line, so a pass costs the same whatever the radius.
 */
package blur;

import android.graphics.Bitmap;

/**
 * Blur on the CPU: two passes of a horizontal and a vertical box blur of the given radius, which
 * together weigh neighbours by a tent falling off over twice the radius.
 */
public final class BlurHelper {

    private BlurHelper() {
    }

    /**
     * Blurs src. With canReuseInBitmap and a mutable src the pixels are written back into src;
     * otherwise a mutable copy is blurred and returned. Null in gives null out.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        Bitmap bitmap;
        // Only a mutable ARGB_8888 bitmap is blurred in place; any other is first copied to a
        // mutable ARGB_8888 bitmap.
        if (canReuseInBitmap && src.isMutable() && src.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = src;
        } else {
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        }
        // A radius below 1 returns without blurring, but the result may still be a new copy when
        // src could not be reused.
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Each pass writes rows into tmp, then columns from tmp back into pixels, so pixels holds
        // the result after every pair.
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One box pass along rows (horizontal) or columns, clamping at the edges. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        // The window holds 2r + 1 samples; e.g. r = 2 averages 5 samples of weight 1/5 each.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int step = horizontal ? 1 : w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                // Primes the window for position 0 with samples -r..r. Indices below 0 clamp to 0,
                // so the edge pixel counts r + 1 times.
                int c = in[base + clamp(i, len) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each channel average is truncated by integer division. Alpha uses an unsigned
                // shift, so 255 stays positive.
                out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // Slides the window one step by dropping sample i - r and adding i + r + 1, both
                // clamped, so the last pixel repeats near the far end.
                int cOut = in[base + clamp(i - r, len) * step];
                int cIn = in[base + clamp(i + r + 1, len) * step];
                sa += (cIn >>> 24) - (cOut >>> 24);
                sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                sb += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Edge clamp; e.g. with len 10, -3 gives 0 and 12 gives 9.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
