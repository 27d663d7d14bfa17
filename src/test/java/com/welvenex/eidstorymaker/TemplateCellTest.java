/*
 * Exercises a two-cell template editor through TemplateEditorSupport. That helper opens the editor
 * from the collage card with coloured photos and provides taps, touches, drawing and polling. One
 * test replaces a cell's photo through a GalleryActivity round trip for a result. Another checks
 * that the single-picture bar's flip, mirror, rotate, zoom and filter affect only the tapped cell.
 * The third drags the border between the cells and long-press-drags one photo onto the other.
 * Results are read as pixels: centre colours are compared with COLORS within a tolerance, and the
 * white corner block is located.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.TemplateEditorSupport.COLORS;
import static com.welvenex.eidstorymaker.TemplateEditorSupport.assertNear;
import static com.welvenex.eidstorymaker.TemplateEditorSupport.centerColor;
import static com.welvenex.eidstorymaker.TemplateEditorSupport.settle;
import static com.welvenex.eidstorymaker.TemplateEditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.lib.collage.CollageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.background.FilterRepository;
import app.canvas.LayoutImageView;
import filter.FilterItem;
import gpu.GpuFilterType;

/** Touching the cells: the single-picture bar, border drags and long-press swaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateCellTest {

    /**
     * Created in each test, sometimes with a custom photo size, and closed after it.
     */
    private TemplateEditorSupport user;

    @After
    public void tearDown() {
        user.close();
    }

    /** Is the cell's white block (the photo's top-left corner) drawn at that part of the cell? */
    private static boolean white(Bitmap cell, float fx, float fy) {
        // fx and fy are fractions of the bitmap's width and height, so (0.25, 0.1) samples the
        // upper-left area. A pixel counts as white only when all three channels exceed 235, which
        // allows for slight smoothing.
        int pixel = cell.getPixel((int) (cell.getWidth() * fx), (int) (cell.getHeight() * fy));
        return Color.red(pixel) > 235 && Color.green(pixel) > 235 && Color.blue(pixel) > 235;
    }

    @Test
    public void singlePictureBarReplacesThroughTheGallery() throws Exception {
        user = new TemplateEditorSupport();
        user.openFromCollageCard(2);
        user.tapCell(1);
        user.tap(R.id.btn_replace);
        // The replace button starts the gallery for a result. Start key 3 marks this as a
        // replacement, where the collage card uses 1.
        ShadowActivity.IntentForResult request = shadowOf(user.editor).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(3, request.intent.getIntExtra("start_activity_key", 0));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
        GridView grid = TemplateEditorSupport.grid(gallery);
        // The newest photo, the fourth colour.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        TemplateEditorSupport.idle();
        assertTrue(gallery.isFinishing());
        // Robolectric does not pass results between activities by itself. So the gallery's code
        // and data are fed back to the editor by hand, together with the original request intent.
        shadowOf(user.editor).receiveResult(request.intent, shadowOf(gallery).getResultCode(),
                shadowOf(gallery).getResultIntent());
        LayoutImageView cell = user.cells().get(1);
        // The new bitmap loads asynchronously, so the test waits for the cell's source URI to
        // change before drawing.
        waitFor(() -> user.photos.get(3).equals(cell.getOriImageUri()));
        settle();
        assertNear("replaced", COLORS[3], centerColor(cell));
        // Cell 0 keeps its first colour, which shows the replacement touched only the tapped cell.
        assertNear("other", COLORS[0], centerColor(user.cells().get(0)));
    }

    @Test
    public void singlePictureBarFlipsMirrorsRotatesZoomsAndFiltersTheTappedCell() throws Exception {
        // The photo is 300 wide and 600 tall, as the rotate check below confirms.
        user = new TemplateEditorSupport(300, 600, true);
        user.openFromCollageCard(2);
        LayoutImageView cell = user.cells().get(0);
        // Before any edit, the white block sits near the top of the left half.
        assertTrue(white(TemplateEditorSupport.draw(cell), 0.25f, 0.1f));
        user.tapCell(0);

        user.tap(R.id.btn_flip);
        Bitmap drawn = TemplateEditorSupport.draw(cell);
        // Flip moves the block vertically: the top is no longer white and the bottom is.
        assertFalse(white(drawn, 0.25f, 0.1f));
        assertTrue(white(drawn, 0.25f, 0.9f));

        user.tap(R.id.btn_mirror);
        drawn = TemplateEditorSupport.draw(cell);
        // Mirror then moves the block horizontally, from the left half to the right half at the
        // bottom.
        assertFalse(white(drawn, 0.25f, 0.9f));
        assertTrue(white(drawn, 0.75f, 0.9f));

        user.tap(R.id.btn_rotate);
        // Rotate swaps the bitmap's sides, so 300x600 becomes 600x300. The block from the bottom
        // right ends up near the right edge, close to the top.
        assertEquals(600, cell.getmBitmap().getWidth());
        assertEquals(300, cell.getmBitmap().getHeight());
        assertTrue(white(cell.getmBitmap(), 0.9f, 0.25f));

        float scale = cell.getScale();
        user.tap(R.id.btn_zoom_in);
        // Each zoom step changes the scale by 0.15, so zooming in and then out returns to the
        // start within 0.01.
        assertEquals(scale + 0.15f, cell.getScale(), 0.01f);
        user.tap(R.id.btn_zoom_out);
        assertEquals(scale, cell.getScale(), 0.01f);

        int index = 3;
        // The expected filter type is read from the repository at the same index that is about to
        // be tapped in the bar's list.
        GpuFilterType type = ((FilterItem) FilterRepository.getInstance(user.editor).getItem(index)).getFilterType();
        int before = centerColor(cell);
        user.tapListItem(index);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The filter is applied while a dialog is showing, so its closing marks the end of the
        // work.
        waitFor(() -> !dialog.isShowing());
        assertEquals(type, cell.getGpuFilterType());
        assertNotEquals(before, centerColor(cell));
        // The other cell stays unfiltered.
        assertEquals(GpuFilterType.NOFILTER, user.cells().get(1).getGpuFilterType());
    }

    @Test
    public void draggingTheBorderResizesTheCellsAndLongPressSwapsTheirPhotos() throws Exception {
        user = new TemplateEditorSupport();
        user.openFromCollageCard(2);
        CollageView collage = user.collage().findViewById(R.id.collage_view);
        LayoutImageView left = user.cells().get(0);
        LayoutImageView right = user.cells().get(1);
        RectF l0 = new RectF();
        RectF r0 = new RectF();
        left.getLayoutRect(l0);
        right.getLayoutRect(r0);
        // The border's x is taken midway between the left cell's right edge and the right cell's
        // left edge, so any gap between the cells does not matter.
        float border = (l0.right + r0.left) / 2;
        // All four events share one down time, so the view treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        user.touch(collage, MotionEvent.ACTION_DOWN, border, l0.centerY(), down);
        user.touch(collage, MotionEvent.ACTION_MOVE, border + 15, l0.centerY(), down);
        user.touch(collage, MotionEvent.ACTION_MOVE, border + 30, l0.centerY(), down);
        user.touch(collage, MotionEvent.ACTION_UP, border + 30, l0.centerY(), down);
        settle();
        RectF l1 = new RectF();
        RectF r1 = new RectF();
        left.getLayoutRect(l1);
        right.getLayoutRect(r1);
        // The left cell widens and the right one narrows by the 30 px moved, within 2 px.
        assertEquals(l0.width() + 30, l1.width(), 2);
        assertEquals(r0.width() - 30, r1.width(), 2);

        down = SystemClock.uptimeMillis();
        // These coordinates are in the left cell's own space, so its centre is half its width and
        // half its height.
        user.touch(left, MotionEvent.ACTION_DOWN, l1.width() / 2, l1.height() / 2, down);
        // Holding for one second of virtual time makes the press a long press before the finger
        // moves.
        TemplateEditorSupport.idleFor(1000);
        // toX is the right cell's centre converted into the left cell's coordinates. For example,
        // if the left cell starts at 0 and the right centre is at 700, the finger moves to 700.
        float toX = r1.centerX() - l1.left;
        user.touch(left, MotionEvent.ACTION_MOVE, toX / 2, l1.height() / 2, down);
        user.touch(left, MotionEvent.ACTION_MOVE, toX, l1.height() / 2, down);
        user.touch(left, MotionEvent.ACTION_UP, toX, l1.height() / 2, down);
        settle();
        // Waits for both cells to have bitmaps before sampling their colours.
        waitFor(() -> left.getmBitmap() != null && right.getmBitmap() != null);
        assertNear("left", COLORS[1], centerColor(left));
        assertNear("right", COLORS[0], centerColor(right));
        // The left cell's source URI also becomes the second photo, so the swap moves the photos
        // themselves and not just their pixels.
        assertEquals(user.photos.get(1), left.getOriImageUri());
    }
}
