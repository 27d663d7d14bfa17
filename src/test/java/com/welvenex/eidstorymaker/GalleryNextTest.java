/*
 * Drives GalleryActivity under Robolectric in each start mode, read from the start_activity_key
 * extra, and checks the intent that Next starts: which editor, the picked URIs in tap order, and
 * the count, template or id extras that editor reads. Each test opens the activity with a mode
 * intent, waits for the first tab's grid to hold both photos from setUp, taps positions and then
 * presses Next, reading the started intent from the activity's shadow. The grid helper counts on
 * exactly two photos being in the store. Glide and the store are reset after every test, so no
 * image loader or store carries into the next one.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.activity.MagzineActivity;
import com.welvenex.eidstorymaker.activity.ScrapBookActivity;
import com.welvenex.eidstorymaker.activity.TemplateCollageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The picker's Next in each start mode hands the editor what it reads; clear-all and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryNextTest {

    private GalleryMediaStore store;
    private Uri older, newer;

    @Before
    public void phonePhotos() throws Exception {
        store = GalleryMediaStore.install();
        // The assertions expect grid position 0 to be newer and position 1 to be older.
        older = store.addPhoto("DCIM/Camera/IMG_1.jpg", 0xFFFF0000, 1000, 2000000);
        newer = store.addPhoto("DCIM/Camera/IMG_2.jpg", 0xFF0000FF, 2000, 2000000);
    }

    @After
    public void stopImageLoader() {
        // Resets Glide's singleton, so the next test's activity gets a fresh image loader.
        Glide.tearDown();
        store.shutdown();
    }

    private static void idle() {
        // The main looper is paused, so clicks only take effect once it runs. This runs posted
        // tasks, and delayed ones due within 50 ms, before anything is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static GalleryActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the method returns.
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** The "all" tab's grid once its photos are listed (newest first). */
    private static GridView grid(GalleryActivity gallery) throws Exception {
        ViewPager pager = gallery.findViewById(R.id.pager);
        // Asking the adapter for page 0 and then calling finishUpdate follows the PagerAdapter
        // order, which gets the tab's fragment attached before its view is polled.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().finishUpdate(pager);
        // Polls up to 100 rounds of 50 ms of looper time plus 10 ms of real sleep. The real sleep
        // gives any work on other threads time to post back.
        for (int i = 0; i < 100; i++) {
            idle();
            GridView grid = page.getView() == null ? null : page.getView().findViewById(R.id.grid);
            // Two children is the ready state because setUp adds exactly two photos. With any
            // other count the loop never returns and the AssertionError below is thrown.
            if (grid != null && grid.getChildCount() == 2) {
                return grid;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("grid not filled");
    }

    /**
     * Positions are tapped in the order given, and the picked list follows that order: tap(grid,
     * 1, 0) yields [older, newer].
     */
    private static void tap(GridView grid, int... positions) {
        for (int position : positions) {
            // performItemClick calls the grid's item-click listener with the child, position and
            // id, as a real tap would, without any touch events.
            grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
            idle();
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns. It gives null when Next started
     * nothing, which the layout-template test relies on.
     */
    private static Intent next(GalleryActivity gallery) {
        gallery.findViewById(R.id.gallery_next).performClick();
        idle();
        return shadowOf(gallery).getNextStartedActivity();
    }

    private static Intent mode(int mode) {
        // The tests expect 1 to start the collage, 2 the magazine, 3 single-photo replacement, 4
        // the scrapbook and 5 the layout template.
        return new Intent().putExtra("start_activity_key", mode);
    }

    @Test
    public void collageAndScrapbookGetTheUrisAndTheirCountKeys() throws Exception {
        GalleryActivity gallery = open(mode(1));
        tap(grid(gallery), 1, 0);
        Intent collage = next(gallery);
        assertEquals(TemplateCollageActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(List.of(older.toString(), newer.toString()), collage.getStringArrayListExtra("uris"));
        // The collage editor reads the count under image_Number, while the scrapbook below reads
        // image_number. Each assertion uses the key its own editor reads.
        assertEquals(2, collage.getIntExtra("image_Number", 0));
        // In collage mode the picker stays open under the editor. Compare magazine mode, where it
        // finishes.
        assertFalse(gallery.isFinishing());

        gallery = open(mode(4).putExtra("max_select_pic_key", 15));
        tap(grid(gallery), 0);
        Intent scrapbook = next(gallery);
        assertEquals(ScrapBookActivity.class.getName(), scrapbook.getComponent().getClassName());
        assertEquals(List.of(newer.toString()), scrapbook.getStringArrayListExtra("uris"));
        assertEquals(1, scrapbook.getIntExtra("image_number", 0));
    }

    @Test
    public void layoutTemplateGoesOnOnlyAtExactlyItsPhotoCount() throws Exception {
        GalleryActivity gallery = open(mode(5).putExtra("max_select_pic_key", 2).putExtra("template_number_key", 7));
        GridView grid = grid(gallery);
        tap(grid, 0);
        // With one of the two required photos picked, Next starts nothing. The toast text is
        // selected_left, then the limit 2, then selected_right.
        assertNull(next(gallery));
        assertEquals(gallery.getString(R.string.selected_left) + 2 + gallery.getString(R.string.selected_right),
                ShadowToast.getTextOfLatestToast());

        tap(grid, 1);
        Intent template = next(gallery);
        assertEquals(TemplateCollageActivity.class.getName(), template.getComponent().getClassName());
        // Tapping 0 and then 1 gives newer before older, the reverse of the collage case above.
        assertEquals(List.of(newer.toString(), older.toString()), template.getStringArrayListExtra("uris"));
        assertEquals(2, template.getIntExtra("image_Number", 0));
        assertEquals(7, template.getIntExtra("templateNumber", 0));
        assertTrue(template.getBooleanExtra("isFunnyTemplate", false));
    }

    @Test
    public void magazineGetsItsIdAndThePickerCloses() throws Exception {
        GalleryActivity gallery = open(mode(2).putExtra("select_id_key", 13).putExtra("max_select_pic_key", 3));
        tap(grid(gallery), 0);
        Intent magazine = next(gallery);
        assertEquals(MagzineActivity.class.getName(), magazine.getComponent().getClassName());
        assertEquals(List.of(newer.toString()), magazine.getStringArrayListExtra("uris"));
        // The select_id_key value 13 comes back out as magzine_id.
        assertEquals(13, magazine.getIntExtra("magzine_id", 0));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void replacingOnePictureReturnsTheTappedUri() throws Exception {
        GalleryActivity gallery = open(mode(3));
        // In replace mode there is no bottom bar and no Next. One tap returns the photo straight
        // away as the activity's result.
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_bottom_bar).getVisibility());
        tap(grid(gallery), 1);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(older.toString(), shadowOf(gallery).getResultIntent().getStringExtra("select_single_result_key"));
    }

    @Test
    public void clearAllEmptiesTheStripAndHidesNextAndBackCloses() throws Exception {
        GalleryActivity gallery = open(mode(1));
        tap(grid(gallery), 0, 1);
        // gallery_delete clears every pick at once. The strip, the counter and Next all follow
        // that.
        gallery.findViewById(R.id.gallery_delete).performClick();
        idle();
        RecyclerView strip = gallery.findViewById(R.id.gallery_recycler_view);
        assertEquals(0, strip.getAdapter().getItemCount());
        assertEquals("0", ((TextView) gallery.findViewById(R.id.gallery_num)).getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_next).getVisibility());
        assertFalse(gallery.isFinishing());

        gallery.findViewById(R.id.gallery_back).performClick();
        assertTrue(gallery.isFinishing());
        gallery = open(mode(1));
        // The hardware back key, delivered through onKeyDown, closes a fresh picker just as the
        // on-screen back button closed the first one.
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(gallery.isFinishing());
    }
}
