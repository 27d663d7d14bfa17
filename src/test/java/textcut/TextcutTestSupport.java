/*
 * Builds inputs and pixel checks for Robolectric tests: a two-colour PNG on disk, one-finger
 * gestures given as fractions of a view's size (a closed diamond among them), waits that advance
 * the main looper's simulated clock until posted work lands, and probes of a result bitmap. All
 * helpers are static and share no state.
 */
package textcut;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Photos, finger strokes and waiting for worker threads, shared by the Textcut tests. */
final class TextcutTestSupport {

    private TextcutTestSupport() {
    }

    /** A 200x150 photo: left half red, right half blue. */
    static File writePhoto(File file) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 150, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 150, paint);
        // getParentFile() is null for a bare file name, so the file needs a directory part; mkdirs
        // returning false for a folder that already exists does no harm.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock because idleFor only moves Robolectric's simulated
        // clock; the condition is checked once before any idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep lets worker threads make progress between runs of the looper.
            Thread.sleep(10);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One finger from point to point, as fractions of the view's size; the last point lifts it. */
    static void stroke(View view, float[][] points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // A single point yields only ACTION_DOWN and never lifts; three points give DOWN, MOVE
            // and UP, stamped 0, 10 and 20 ms after the shared down time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 10, action,
                    points[i][0] * view.getWidth(), points[i][1] * view.getHeight(), 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A closed diamond through the middles of the four sides of the view's centre half. */
    static float[][] diamond() {
        float[][] corners = {{0.5f, 0.25f}, {0.75f, 0.5f}, {0.5f, 0.75f}, {0.25f, 0.5f}, {0.5f, 0.25f}};
        float[][] points = new float[41][];
        for (int i = 0; i <= 40; i++) {
            // There are ten steps per side. For example, i = 40 gives side 3 with t = 1, which is
            // the closing point. i = 25 gives t = 0.5 on side 2, which is (0.375, 0.625).
            int side = Math.min(3, i / 10);
            float t = (i - side * 10) / 10f;
            points[i] = new float[]{corners[side][0] + (corners[side + 1][0] - corners[side][0]) * t,
                    corners[side][1] + (corners[side + 1][1] - corners[side][1]) * t};
        }
        return points;
    }

    static boolean opaque(Bitmap b, int x, int y, int color) {
        int p = b.getPixel(x, y);
        // Green is not compared. The pixel must be fully opaque, and its red and blue must each be
        // within 39 of the target colour.
        return Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(color)) < 40
                && Math.abs(Color.blue(p) - Color.blue(color)) < 40;
    }

    static boolean clear(Bitmap b, int x, int y) {
        return Color.alpha(b.getPixel(x, y)) == 0;
    }
}
