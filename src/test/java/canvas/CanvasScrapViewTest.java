/*
 * Robolectric tests with native graphics that drive ScrapView the way a screen does: photos are
 * added at per-mille slot positions, then dragged, turned, mirrored, reordered and deleted.
 * Results are checked by mapping points of each photo's bitmap through its draw matrix and by
 * reading pixels of the rendered result. The view is laid out at 360x550 inside a 360x640 mdpi
 * screen.
 */
package canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.welvenex.scrapbook.widget.ScrapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import parser.StickerListBuilder;
import scrapsticker.PhotoSticker;
import stickeritem.StickerItem;
import template.StickerInfo;
import template.StickerSource;
import textdrawer.TextDrawer;
import textsticker.TextSticker;

/** ScrapView over the sticker canvas: photo slots, rendering, mirror, z-order, rotate and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CanvasScrapViewTest {

    private static final int W = 360;
    /**
     * Height of the page area; slot y values and photo sizes are measured against it.
     */
    private static final int H = 550;
    private ScrapView scrapView;

    @Before
    public void setUp() {
        scrapView = new ScrapView(RuntimeEnvironment.getApplication(), null);
        scrapView.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        scrapView.layout(0, 0, W, H);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Left half red, right half blue. */
    private static Bitmap halves(int w, int h) {
        Bitmap b = solid(w, h, Color.RED);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        new Canvas(b).drawRect(w / 2f, 0, w, h, p);
        return b;
    }

    /**
     * Measures and lays out again, then runs the main looper so work the view posted is done
     * before the test goes on.
     */
    private void relayout() {
        scrapView.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        scrapView.layout(0, 0, W, H);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Maps a point in the sticker bitmap's pixels to view coordinates through the item's current
     * draw matrix.
     */
    private static float[] map(StickerItem entry, float x, float y) {
        float[] p = {x, y};
        entry.getDrawMatrix().mapPoints(p);
        return p;
    }

    @Test
    public void placesEachPhotoInItsSlotAndRendersBackgroundUnderThePhotos() {
        // Loads the four-photo slot layout via StickerSource and StickerListBuilder.
        List<StickerInfo> slots = new StickerListBuilder()
                .build(StickerSource.getInstance(RuntimeEnvironment.getApplication()).limit(4).load());
        assertEquals(4, slots.size());
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        // A 36x55 background, a tenth of the page each way; only the last pixel check looks at it.
        scrapView.setBgBitmap(solid(36, 55, Color.CYAN));
        relayout();
        for (int i = 0; i < slots.size(); i++) {
            StickerInfo info = slots.get(i);
            // Each photo is 100x80, so its centre is (50, 40) and its longer side runs along x.
            scrapView.addBitmapSticker(solid(100, 80, colors[i]), Float.valueOf(info.getX()), Float.valueOf(info.getY()),
                    info.getAngle(), Float.valueOf(info.getScale()), 0, null, false, Uri.parse("content://p/" + i));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, scrapView.getStickerCount());

        Bitmap result = scrapView.createResultBitmap(W, H);
        List<StickerItem> entries = scrapView.getSurfaceView().getStickers();
        for (int i = 0; i < slots.size(); i++) {
            StickerInfo info = slots.get(i);
            StickerItem entry = entries.get(i);
            float[] c = map(entry, 50, 40);
            // Per mille of the page: an x of 500 gives 180 on the 360-wide view.
            assertEquals(Float.valueOf(info.getX()) * W / 1000f, c[0], 0.5);
            assertEquals(Float.valueOf(info.getY()) * H / 1000f, c[1], 0.5);
            float[] right = map(entry, 100, 40);
            // Centre to the middle of the right edge, doubled, is the drawn length of the longer
            // side; for scale 2 it must be 550/2 = 275.
            double along = Math.hypot(right[0] - c[0], right[1] - c[1]) * 2;
            assertEquals(H / Float.valueOf(info.getScale()), along, 0.5);
            // The on-screen direction of the bitmap's x axis must equal the slot angle.
            assertEquals(info.getAngle(), Math.toDegrees(Math.atan2(right[1] - c[1], right[0] - c[0])), 0.01);
            // The photo's own colour at its centre shows it is drawn there, above the background.
            assertEquals(colors[i], result.getPixel(Math.round(c[0]), Math.round(c[1])));
            assertEquals(Uri.parse("content://p/" + i), ((PhotoSticker) entry.getSticker()).getUri());
        }
        // No photo of this layout covers this point near the top edge, so the background shows
        // there.
        assertEquals(Color.CYAN, result.getPixel(180, 2));
    }

    @Test
    public void mirrorReorderRotateAndDeleteActOnTheCurrentPhoto() {
        scrapView.setBgBitmap(solid(36, 55, Color.WHITE));
        relayout();
        scrapView.addBitmapSticker(solid(100, 100, Color.GREEN), 0, 0, 0, 2, 1, null, false, null);
        // The front photo is red on its left half and blue on its right, so a mirror shows up as a
        // colour change at a fixed point.
        scrapView.addBitmapSticker(halves(100, 100), 0, 0, 30, 2, 0, null, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        StickerItem front = scrapView.getSurfaceView().getStickers().get(1);
        // the second photo sits at the page origin; move it over the first one by dragging
        float[] c = map(front, 50, 50);
        long t = 1000;
        // Timestamps 20 ms apart make a short drag from the photo's centre to the view's centre.
        scrapView.getSurfaceView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        scrapView.getSurfaceView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, W / 2f, H / 2f, 0));
        scrapView.getSurfaceView().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, W / 2f, H / 2f, 0));
        c = map(front, 50, 50);
        assertEquals(W / 2f, c[0], 0.01);

        // a 30 degree photo snaps to 90 on the first turn, then goes round in 90 degree steps
        float[] expected = {90, 180, -90, 0};
        for (float e : expected) {
            scrapView.rotateCurrentSticker();
            float[] r = map(front, 100, 50);
            float[] m = map(front, 50, 50);
            double angle = Math.toDegrees(Math.atan2(r[1] - m[1], r[0] - m[0]));
            // atan2 gives 180 or -180 for the same direction, so -180 is folded to 180 before
            // comparing.
            assertEquals(e, angle == -180 ? 180 : angle, 0.01);
        }

        // A point at x 20 of the 100-pixel bitmap lies in the red half before mirroring.
        float[] left = map(front, 20, 50);
        Bitmap result = scrapView.createResultBitmap(W, H);
        assertEquals(Color.RED, result.getPixel(Math.round(left[0]), Math.round(left[1])));
        scrapView.flipCurrentSticker();
        result = scrapView.createResultBitmap(W, H);
        // After flipCurrentSticker the same screen point shows the blue half: the mirror swaps
        // left and right in place.
        assertEquals(Color.BLUE, result.getPixel(Math.round(left[0]), Math.round(left[1])));

        int lx = Math.round(left[0]);
        int ly = Math.round(left[1]);
        scrapView.sendBackward();
        // Sending the front photo back lets the green photo show at this point; bringToFront
        // restores blue.
        assertEquals(Color.GREEN, scrapView.createResultBitmap(W, H).getPixel(lx, ly));
        scrapView.bringToFront();
        assertEquals(Color.BLUE, scrapView.createResultBitmap(W, H).getPixel(lx, ly));

        // the delete handle on the photo's top-left corner removes it
        float[] corner = map(front, 0, 0);
        // A single ACTION_DOWN on the handle deletes; no UP is sent.
        scrapView.getSurfaceView().dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, corner[0], corner[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scrapView.getStickerCount());
        // With the front photo gone, green is what remains at the point.
        assertEquals(Color.GREEN, scrapView.createResultBitmap(W, H).getPixel(lx, ly));
    }

    @Test
    public void slotPhotosTurnInQuarterTurns() {
        relayout();
        // slot angles -10 and 4: the first turn snaps to 0 and to 90, then each adds 90
        int[][] turns = {{-10, 0, 90, 180, 270, 0}, {4, 90, 180, 270, 0, 90}};
        for (int[] t : turns) {
            // The test relies on the newly added photo becoming the current one, since
            // rotateCurrentSticker names no photo.
            scrapView.addBitmapSticker(solid(100, 100, Color.GREEN), 500, 500, t[0], 2, 0, null, false, null);
            StickerItem entry = scrapView.getSurfaceView().getStickers().get(scrapView.getStickerCount() - 1);
            for (int i = 1; i < t.length; i++) {
                scrapView.rotateCurrentSticker();
                float[] r = map(entry, 100, 50);
                float[] m = map(entry, 50, 50);
                // IEEEremainder by 360 compares angles modulo a full turn, so an expected 270
                // matches a measured -90.
                assertEquals(0, Math.IEEEremainder(Math.toDegrees(Math.atan2(r[1] - m[1], r[0] - m[0])) - t[i], 360), 0.01);
            }
        }
    }

    @Test
    public void closingOneTextStickerKeepsTheOtherOnTheCanvas() {
        relayout();
        TextSticker[] labels = new TextSticker[2];
        for (int i = 0; i < 2; i++) {
            // Both labels are "Label" in the default style, so they have the same size.
            labels[i] = new TextSticker(scrapView.getContext(), new TextDrawer(scrapView.getContext(), "Label"), W);
            Matrix at = new Matrix();
            // Translations only: the labels' bitmap top-left corners land at (100, 100) and (100,
            // 300).
            at.setTranslate(100, 100 + 200 * i);
            scrapView.getSurfaceView().addSticker(labels[i], new Matrix(), at, new Matrix());
        }
        List<StickerItem> entries = scrapView.getSurfaceView().getStickers();
        // A point just inside the newer label, and the older label's top-left corner before the
        // drag.
        float[] n = map(entries.get(1), 10, 10);
        float[] o = map(entries.get(0), 0, 0);
        // a tap on the newer label, a drag of the older one, then the older one's delete handle
        float[][] steps = {{MotionEvent.ACTION_DOWN, n[0], n[1]}, {MotionEvent.ACTION_UP, n[0], n[1]},
                {MotionEvent.ACTION_DOWN, o[0] + 10, o[1] + 10}, {MotionEvent.ACTION_MOVE, o[0] + 40, o[1] + 10},
                {MotionEvent.ACTION_UP, o[0] + 40, o[1] + 10}, {MotionEvent.ACTION_DOWN, o[0] + 30, o[1]}};
        // Events are 300 ms apart. The drag moves the older label 30 pixels right, so its top-left
        // corner is then at (o[0]+30, o[1]), where the last ACTION_DOWN hits its delete handle.
        for (int i = 0; i < steps.length; i++) {
            scrapView.getSurfaceView().dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + 300 * i, (int) steps[i][0], steps[i][1], steps[i][2], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scrapView.getStickerCount());
        // entries is read after the delete, so the test relies on getStickers() returning the live
        // list; the newer label is now at index 0.
        assertEquals(labels[1], entries.get(0).getSticker());
        // Removing one label must not recycle the other label's bitmap.
        assertFalse(labels[1].getBitmap().isRecycled());
    }
}
