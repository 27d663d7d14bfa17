/*
 * Checks the collage picker's folder tabs, each tab's grid, the marking of picked photos and the
 * strip of picks, using five photos in four folders added in setUp. Each test opens
 * GalleryActivity in mode 1 with a pick limit, then grid() waits until the shown tab's grid has
 * laid out every item and its last thumbnail holds a bitmap. Taps then go through the grid's
 * item-click path, and state is read back from the MyPickerImageView thumbnails, the gallery_num
 * label and the strip RecyclerView. Tab titles are read from the indicator's first child, in the
 * order the screen shows them.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.widget.MyPickerImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The collage photo picker over the phone's MediaStore: folder tabs, the grid, the picked-photos strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickerTest {

    private GalleryMediaStore store;
    private Uri camera1, camera2, sibling, screenshot, tiny;
    private GalleryActivity gallery;
    private ViewPager pager;

    @Before
    public void phonePhotos() throws Exception {
        store = GalleryMediaStore.install();
        // The "all" grid is expected in the reverse order of the third argument: tiny (5000),
        // screenshot, camera2, sibling, camera1 (1000). Camera2 is its own folder and gets its own
        // tab despite sharing the Camera prefix.
        camera1 = store.addPhoto("DCIM/Camera/IMG_1.jpg", 0xFFFF0000, 1000, 2000000);
        sibling = store.addPhoto("DCIM/Camera2/IMG_2.jpg", 0xFF00FF00, 2000, 2000000);
        camera2 = store.addPhoto("DCIM/Camera/IMG_3.jpg", 0xFFFFFF00, 3000, 2000000);
        screenshot = store.addPhoto("Pictures/Screenshots/S_4.jpg", 0xFFFFA000, 4000, 300000);
        tiny = store.addPhoto("Download/tiny.png", 0xFF000000, 5000, 5000);
    }

    @After
    public void stopImageLoader() {
        Glide.tearDown();
        store.shutdown();
    }

    private void open(int max) {
        // Mode 1 is the collage picker. The limit is the only thing that changes between tests.
        Intent intent = new Intent().putExtra("start_activity_key", 1).putExtra("max_select_pic_key", max);
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        pager = gallery.findViewById(R.id.pager);
    }

    /** The grid of the tab shown, once its photos are listed and their thumbnails drawn. */
    private GridView grid() throws Exception {
        // Uses the current item, so after setCurrentItem this fetches the newly shown tab's page
        // rather than page 0.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        GridView grid = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            grid = page.getView() == null ? null : page.getView().findViewById(R.id.grid);
            // Ready means every item has a child view and the last thumbnail reports a bitmap.
            // After 100 rounds the grid is returned as it stands, possibly null, and the test's
            // assertions fail instead.
            if (grid != null && grid.getChildCount() > 0 && grid.getChildCount() == grid.getCount()
                    && thumb(grid, grid.getChildCount() - 1).hasBitmap()) {
                break;
            }
            Thread.sleep(10);
        }
        return grid;
    }

    private static MyPickerImageView thumb(GridView grid, int position) {
        // Child index equals adapter position only while every item is laid out, which grid()
        // waits for.
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    private static List<Uri> listed(GridView grid) {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            uris.add(thumb(grid, i).getUri());
        }
        return uris;
    }

    private List<String> tabs() {
        // Expects the indicator's first child to be a container whose children are all TextViews,
        // one per tab. Any other shape fails the casts.
        ViewGroup strip = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.indicator)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private RecyclerView strip() {
        RecyclerView strip = gallery.findViewById(R.id.gallery_recycler_view);
        // A layout pass at a fixed 1000x100 makes the strip's items exist as child views, even if
        // no frame has run since the last pick changed the adapter.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);
        return strip;
    }

    /** Draws the thumbnail as the screen would: is the blue pick overlay over it (no photo here has blue)? */
    private static boolean tinted(MyPickerImageView view) {
        // createBitmap throws on a zero size, so the thumbnail must already be laid out. Only
        // pixel (1,1) near the corner is read, so the overlay has to cover the thumbnail's edge to
        // be seen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Color.blue(bitmap.getPixel(1, 1)) > 100;
    }

    @Test
    public void tabsAreAllThenDcimThenFoldersAndEachGridListsItsOwnPhotos() throws Exception {
        open(15);
        // The tab order "all", "Camera", "Screenshots", "Camera2" is also the pager index order
        // used below: 1 is Camera and 3 is Camera2.
        assertEquals(List.of("all", "Camera", "Screenshots", "Camera2"), tabs());
        assertEquals(List.of(tiny, screenshot, camera2, sibling, camera1), listed(grid()));
        pager.setCurrentItem(1);
        assertEquals(List.of(camera2, camera1), listed(grid()));
        pager.setCurrentItem(3);
        assertEquals(List.of(sibling), listed(grid()));
    }

    @Test
    public void tappingMarksThePhotoWithItsNumberAndAddsItToTheStripUpToTheLimit() throws Exception {
        open(2);
        GridView grid = grid();
        tap(grid, 2);
        // Tapping position 2 a second time adds nothing. If it had, the limit of 2 would block the
        // tap on 0, yet position 0 is asserted to carry number 2.
        tap(grid, 2);
        tap(grid, 0);
        assertTrue(tinted(thumb(grid, 2)));
        assertEquals(1, thumb(grid, 2).getNumber());
        assertEquals(2, thumb(grid, 0).getNumber());
        assertEquals("2", ((TextView) gallery.findViewById(R.id.gallery_num)).getText().toString());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_next).getVisibility());

        // A third pick over the limit of 2 leaves the photo unmarked and the strip at two items.
        // The toast that appears names the limit.
        tap(grid, 1);
        assertFalse(tinted(thumb(grid, 1)));
        assertEquals(2, strip().getAdapter().getItemCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2"));
    }

    @Test
    public void removingAPhotoFromTheStripUnmarksItAndRenumbersTheRest() throws Exception {
        open(15);
        GridView grid = grid();
        // Position 2 is picked first, so strip item 0 is its photo and the delete below removes
        // it.
        tap(grid, 2);
        tap(grid, 0);
        RecyclerView strip = strip();
        strip.getChildAt(0).findViewById(R.id.item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals(1, strip().getAdapter().getItemCount());
        assertFalse(thumb(grid, 2).isSelected());
        assertFalse(tinted(thumb(grid, 2)));
        // Once the first pick is gone, position 0's number drops from 2 to 1 and the counter
        // follows.
        assertEquals(1, thumb(grid, 0).getNumber());
        assertEquals("1", ((TextView) gallery.findViewById(R.id.gallery_num)).getText().toString());
    }
}
