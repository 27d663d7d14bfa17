/*
 * Shared helpers for the layout tests. They write solid-colour PNG photos into the cache
 * directory, pump the Robolectric main looper until a condition holds or a fixed time has passed,
 * and put the template editor's layout into a plain activity. They also build a template and load
 * photos into a CollageOperationView, sample a cell's centre colour, and dispatch single touch
 * events. load depends on the looper helpers: it sets the puzzle and its background, lets layout
 * run, starts the image load, and then waits for the background callback.
 */
package layoutengine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.view.CollageOperationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import app.canvas.LayoutImageView;
import app.layout.BackgroundSpec;
import app.layout.LayoutConfig;
import app.layout.builder.PuzzleLayout;
import app.layout.builder.PuzzleLayoutBuilder;
import app.layout.builder.PuzzleLoader;

/** Photos, a collage on the editor's own layout, and waiting for the loads. */
final class LayoutTestSupport {

    private LayoutTestSupport() {
    }

    /** One solid PNG per colour, as file Uris. */
    static ArrayList<Uri> photos(Context context, int... colors) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(colors[i]);
            // File names depend only on the index, so later calls overwrite the same files.
            File file = new File(context.getCacheDir(), "layout_photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, and the quality argument has no effect for it, so each file
                // decodes back to exactly one colour.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file));
        }
        return uris;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 20 ms sleep plus a main-looper idle, about 4 s in total; the sleep
        // lets background threads progress, and the idle runs whatever they posted back.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle and check, so a condition met by the last posted task still passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets layout passes and posted work run. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            // Each round moves the paused looper's clock forward 300 ms so delayed posts also run;
            // ten rounds advance about 3 s.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    /** The template editor's layout in a plain activity, sized as the editor sizes it. */
    static CollageOperationView collage(int width, int height) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_template_collage);
        LayoutConfig.setSize(width, height);
        return activity.findViewById(R.id.collage_operation);
    }

    /** Builds a template and loads the photos into it, as the editors do. */
    static PuzzleLayout load(CollageOperationView collage, String template, BackgroundSpec info,
            ArrayList<Uri> uris) throws InterruptedException {
        PuzzleLayoutBuilder builder = new PuzzleLayoutBuilder(collage.getContext().getApplicationContext());
        new PuzzleLoader().load(template, builder);
        PuzzleLayout puzzle = builder.getPuzzle();
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read.
        final boolean[] done = new boolean[1];
        collage.setPuzzle(puzzle);
        puzzle.setBackgroundInfo(info);
        collage.setCollageLoadingListener(new CollageOperationView.CollageLoadingListener() {
            @Override
            public void onBackgroundSet() {
                // Only the background callback marks completion; onImagesSet is ignored, so load
                // treats the background as the last thing set.
                done[0] = true;
            }

            @Override
            public void onImagesSet() {
            }
        });
        // Settling before setImages lets the new puzzle be laid out before any photo arrives.
        settle();
        collage.setImages(uris);
        waitFor(() -> done[0]);
        // Runs any work posted after the background callback before the caller inspects the
        // puzzle.
        settle();
        return puzzle;
    }

    static int centerColor(LayoutImageView cell) {
        // The cell must already hold a bitmap; callers wait for that first, because a null bitmap
        // would throw here.
        Bitmap bitmap = cell.getmBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with meta state 0; the event is recycled
        // back to the pool once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
