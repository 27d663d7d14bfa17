/*
 * Robolectric tests on a 400x400 sticker canvas that feed it synthetic one- and two-finger
 * touches, then check the draw matrices, the callback events and the result bitmap. The callback
 * records each event by name in order. Its onStickerRemoved calls removeCurSticker(), so a
 * delete-handle touch removes a sticker only through this listener.
 */
package canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.welvenex.lib.sticker.view.MyStickerCanvasView;
import com.welvenex.lib.sticker.view.StickerCanvasView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import scrapsticker.FrameSticker;
import stickeritem.BaseItem;
import stickeritem.StickerItem;
import stickerpanel.StickerCallback;

/** The sticker layer: touch moves, pinches, turns and deletes a sticker; the result bitmap shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasStickerCanvasTest {

    private StickerCanvasView canvas;
    /**
     * Callback names in the order they fired.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Event clock; each synthetic event advances it 20 ms so events stay in order.
     */
    private long time = 1000;

    @Before
    public void setUp() {
        canvas = new MyStickerCanvasView(RuntimeEnvironment.getApplication(), null);
        canvas.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 400, 400);
        canvas.setStickerCallBack(new StickerCallback() {
            @Override
            public void onStickerTouchStart() {
                events.add("touch");
            }

            @Override
            public void onStickerSelected(BaseItem item) {
                events.add("selected");
            }

            @Override
            public void onStickerChanged(BaseItem item) {
                events.add("changed");
            }

            @Override
            public void onStickerFocusLost() {
                events.add("lost");
            }

            @Override
            public void onStickerRemoved() {
                events.add("removed");
                // The sticker removal the tests check comes from this call, made when the canvas
                // reports its delete handle.
                canvas.removeCurSticker();
            }

            @Override
            public void onStickerEmpty() {
                events.add("empty");
            }
        });
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Places the bitmap so its centre is at (cx, cy): a 40x40 bitmap at (100, 100) gets a
     * translation of (80, 80).
     */
    private FrameSticker addAt(Bitmap bitmap, float cx, float cy) {
        FrameSticker sticker = new FrameSticker(400);
        sticker.setBitmap(bitmap);
        Matrix translate = new Matrix();
        translate.postTranslate(cx - bitmap.getWidth() / 2f, cy - bitmap.getHeight() / 2f);
        canvas.addSticker(sticker, new Matrix(), translate, new Matrix());
        return sticker;
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(1000, time += 20, action, x, y, 0);
        canvas.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Builds one event with two finger pointers, ids 0 and 1, at the given positions.
     */
    private void twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        MotionEvent e = MotionEvent.obtain(1000, time += 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        canvas.dispatchTouchEvent(e);
        e.recycle();
    }

    private static float[] map(StickerItem entry, float x, float y) {
        float[] p = {x, y};
        entry.getDrawMatrix().mapPoints(p);
        return p;
    }

    @Test
    public void dragPinchAndCornerHandleTransformTheTouchedSticker() {
        addAt(solid(40, 40, Color.RED), 100, 100);
        FrameSticker top = addAt(solid(40, 40, Color.BLUE), 300, 300);
        // The red sticker, added first, sits at index 0 under the blue one.
        StickerItem entry = canvas.getStickers().get(0);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // ACTION_DOWN on a sticker already makes it the current one.
        assertSame(entry.getSticker(), canvas.getCurRemoveSticker());
        // A move of (60, 30) carries the centre from (100, 100) to (160, 130).
        touch(MotionEvent.ACTION_MOVE, 160, 130);
        float[] c = map(entry, 20, 20);
        assertEquals(160, c[0], 0.01);
        assertEquals(130, c[1], 0.01);

        // second finger: 40 apart on a horizontal line, then 80 apart on a vertical one
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 130, 180, 130);
        twoFingers(MotionEvent.ACTION_MOVE, 160, 90, 160, 170);
        // Corner (0, 0) was 20 up and left of the centre; doubled to (-40, -40) and turned 90
        // degrees it becomes (40, -40), hence (200, 90).
        float[] corner = map(entry, 0, 0);
        assertEquals(200, corner[0], 0.01);
        assertEquals(90, corner[1], 0.01);
        // Both finger pairs have their midpoint at (160, 130), so the centre does not move.
        c = map(entry, 20, 20);
        assertEquals(160, c[0], 0.01);
        assertEquals(130, c[1], 0.01);
        twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 90, 160, 170);
        touch(MotionEvent.ACTION_UP, 160, 90);
        assertTrue(events.contains("changed"));
        assertFalse("a drag is no tap", events.contains("selected"));

        // the rotate/scale handle sits on the item's bottom-right corner, now at (120, 170)
        canvas.setPanelVisible(true);
        touch(MotionEvent.ACTION_DOWN, 120, 170);
        // Drags the handle from (-40, 40) to (0, 40√2) relative to the centre: the distance stays
        // 40√2 ≈ 56.6, so the scale is kept, and the direction turns from 135 to 90 degrees, a
        // 45-degree turn back.
        touch(MotionEvent.ACTION_MOVE, 160, 130 + 40 * (float) Math.sqrt(2) / 2 * 2);
        touch(MotionEvent.ACTION_UP, 160, 130 + 40 * (float) Math.sqrt(2));
        c = map(entry, 20, 20);
        assertEquals(160, c[0], 0.01);
        assertEquals(130, c[1], 0.01);
        float[] br = map(entry, 40, 40);
        // The bottom-right corner now lies straight below the centre, at 130 + 56.6.
        assertEquals(160, br[0], 0.05);
        assertEquals(130 + 40 * Math.sqrt(2), br[1], 0.05);

        Bitmap result = canvas.getResultBitmap();
        assertEquals(400, result.getWidth());
        assertEquals(Color.RED, result.getPixel(160, 130));
        // (160, 180) is 50 below the centre, inside the turned 80-pixel square whose corner
        // reaches 56.6 down.
        assertEquals(Color.RED, result.getPixel(160, 180));
        // Transparent where the red sticker started, so it was moved, not copied.
        assertEquals(0, result.getPixel(100, 100));
        assertEquals(Color.BLUE, result.getPixel(300, 300));
        // Touching and moving the red sticker left the blue one on top at index 1.
        assertSame(top, canvas.getStickers().get(1).getSticker());
    }

    @Test
    public void tapSelectsEmptyTapClearsAndDeleteHandleRemovesTheLastSticker() {
        addAt(solid(40, 40, Color.GREEN), 200, 200);
        canvas.clearSelection();
        // Inside the 40x40 sticker centred at (200, 200), which spans 180 to 220.
        touch(MotionEvent.ACTION_DOWN, 205, 195);
        touch(MotionEvent.ACTION_UP, 205, 195);
        // The touch-start event comes before the selection.
        assertEquals("touch", events.get(0));
        assertTrue(events.contains("selected"));
        assertTrue(canvas.getPanelVisible());

        // A touch on empty canvas clears the selection and hides the panel.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        assertTrue(events.contains("lost"));
        assertNull(canvas.getCurRemoveSticker());
        assertFalse(canvas.getPanelVisible());

        // Tap again to select it before using its handle.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        // Just inside the sticker's top-left corner at (180, 180), where the delete handle sits.
        touch(MotionEvent.ACTION_DOWN, 181, 181);
        assertTrue(events.contains("removed"));
        assertEquals(0, canvas.getStickersCount());
        // Removing the last sticker also reports the canvas as empty.
        assertTrue(events.contains("empty"));
        assertEquals(0, canvas.getResultBitmap().getPixel(200, 200));
    }
}
