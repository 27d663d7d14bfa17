/*
 * Robolectric tests drive the magazine flow from the home screen to the editor. A click on the
 * home card starts the catalogue screen, whose staggered grid and five tabs are checked against
 * each other, and a tap on a magazine starts the gallery, whose picks are passed on to the editor.
 * The helpers are shared by both tests: openFromHome grants storage permissions before building
 * HomeActivity, then builds SelectMagzineActivity from the captured intent. idle advances the main
 * looper in fixed steps so loading and scrolling can finish, and snapshot writes a PNG only when a
 * directory is given. The second test installs the GalleryMediaStore before any screen opens, and
 * tears down Glide and the store at its end.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.activity.HomeActivity;
import com.welvenex.eidstorymaker.activity.MagzineActivity;
import com.welvenex.eidstorymaker.activity.SelectMagzineActivity;

import app.background.MagazineCatalog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Home's magazine card, the catalogue grid with its tab strip, and the gallery it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazinePickTest {

    /**
     * Each round sleeps 5 ms of real time, giving other threads a moment, then advances the main
     * looper by 50 ms and runs whatever falls due; idle(10) therefore covers 500 ms of looper
     * time.
     */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** With -Dmagazine.shots=DIR, writes a PNG of the screen there. */
    static void snapshot(Activity activity, String name) throws Exception {
        // Without the property the method returns before drawing anything, so ordinary runs write
        // no files.
        String dir = System.getProperty("magazine.shots");
        if (dir == null) {
            return;
        }
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and drawing the decor view renders the
        // whole window into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mkdirs creates the directory when it is missing; its boolean result is ignored, and a
        // failure only shows when the stream opens.
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private SelectMagzineActivity openFromHome() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The permissions are granted before HomeActivity is built, so the screens already see
        // storage access as allowed from their first lifecycle step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_magzine_img).performClick();
        // Robolectric records the started intent but does not launch it, so the test builds the
        // catalogue screen itself from that intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        SelectMagzineActivity select = Robolectric.buildActivity(SelectMagzineActivity.class, intent).setup().get();
        // This gives 500 ms of looper time for the grid to bind and load its first thumbnails.
        idle(10);
        return select;
    }

    private static int tabColor(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** Adapter positions of the rows on screen. */
    private static int[] shown(RecyclerView grid) {
        // The cast assumes the grid uses a StaggeredGridLayoutManager; only the spans at indices 0
        // and 1 are read below.
        StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) grid.getLayoutManager();
        int[] first = lm.findFirstVisibleItemPositions(null);
        int[] last = lm.findLastVisibleItemPositions(null);
        // The per-span positions are merged into one range made of the smallest first and the
        // largest last; for example, firsts {3,4} and lasts {9,10} give {3,10}.
        return new int[] {Math.min(first[0], first[1]), Math.max(last[0], last[1])};
    }

    /** Taps photos (by grid position, newest first) in the gallery's first tab once it lists all of them. */
    static void pickPhotos(GalleryActivity gallery, int listed, int... positions) throws Exception {
        ViewPager pager = gallery.findViewById(R.id.pager);
        // instantiateItem followed by finishUpdate makes the adapter create and commit the first
        // page's fragment, so its view can be looked up.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().finishUpdate(pager);
        GridView grid = null;
        // The loop polls up to 100 rounds, about 5 s of looper time, until the fragment has a view
        // and its grid holds at least `listed` children.
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() < listed); i++) {
            idle(1);
            grid = page.getView() == null ? null : page.getView().findViewById(R.id.grid);
        }
        for (int position : positions) {
            // Each position is used both as a child index and as an adapter position, and these
            // match only while the first child is position 0.
            grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
            idle(1);
        }
    }

    @Test
    public void gridShowsTheCatalogueAndTheTabsJumpToAndFollowEachCategory() throws Exception {
        SelectMagzineActivity select = openFromHome();
        RecyclerView grid = select.findViewById(R.id.grid_view);
        // 52 is the grid's adapter item count, in which catalogue index i sits at adapter position
        // i + 1.
        assertEquals(52, grid.getAdapter().getItemCount());
        // Row 1 shows the first magazine's thumbnail.
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(1);
        ImageView thumb = first.itemView.findViewById(R.id.select_magzine_img);
        // A positive width shows that a decoded bitmap, not a placeholder drawable, reached the
        // thumbnail.
        assertTrue(((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() > 0);
        // White marks the selected tab, and the first tab is selected on arrival.
        assertEquals(0xffffffff, tabColor(select, R.id.tab_text_1));
        snapshot(select, "select-top");

        // Each tab brings its category's first magazine (adapter position = catalogue index + 1) into view.
        int[] tabs = {0, R.id.tab_text_1, R.id.tab_text_2, R.id.tab_text_3, R.id.tab_text_4, R.id.tab_text_5};
        // Index 0 is unused, so tab numbers index both arrays directly; for example, firsts[3] =
        // 24 is catalogue index 23 + 1.
        int[] firsts = {0, 1, 14, 24, 40, 48};
        int[] rows = null;
        // The tabs are clicked out of order, so the jumps run both down and up the grid.
        for (int tab : new int[] {3, 5, 2, 1, 4}) {
            select.findViewById(tabs[tab]).performClick();
            // 60 rounds give 3 s of looper time for the scroll to settle before the visible range
            // is read.
            idle(60);
            rows = shown(grid);
            // The check passes when the category's first position lies anywhere in the visible
            // range, not only at its top.
            assertTrue(tab + ": " + rows[0] + ".." + rows[1], rows[0] <= firsts[tab] && firsts[tab] <= rows[1]);
            for (int other = 1; other <= 5; other++) {
                // Exactly one tab is white; every other tab must show 0xffff3a7f.
                assertEquals(other == tab ? 0xffffffff : 0xffff3a7f, tabColor(select, tabs[other]));
            }
        }
        snapshot(select, "select-tab4");

        // Scrolling back up by hand: the tab follows the rows that come into view.
        grid.scrollBy(0, -grid.getHeight() * 3);
        idle(10);
        rows = shown(grid);
        MagazineCatalog catalog = MagazineCatalog.getInstance(select);
        // Subtracting 1 turns the top row's adapter position into a catalogue index, clamped to 0;
        // `next` reads index rows[0], the row just below it. Category ids are used to index `tabs`
        // directly.
        int top = catalog.getItem(Math.max(0, rows[0] - 1)).getCategoryId();
        int next = catalog.getItem(rows[0]).getCategoryId();
        assertTrue(top < 4);
        // The highlighted tab may follow either of the two top rows, so either one being white
        // passes.
        assertTrue(tabColor(select, tabs[top]) == 0xffffffff || tabColor(select, tabs[next]) == 0xffffffff);
    }

    @Test
    public void tappingAMagazineOpensTheGalleryWithItsIdAndPhotoLimit() throws Exception {
        // The store is installed before any screen opens, so the gallery lists exactly these three
        // photos.
        GalleryMediaStore store = GalleryMediaStore.install();
        List<Uri> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each photo gets its own colour and a rising value; the expected uris below show that
            // later entries are listed first.
            photos.add(store.addPhoto("DCIM/Camera/IMG_" + i + ".jpg", 0xFF0000FF << (8 * i), 1000 + i, 200000));
        }
        SelectMagzineActivity select = openFromHome();
        RecyclerView grid = select.findViewById(R.id.grid_view);
        // The second magazine of tab 2 (catalogue index 14) sits at adapter position 15.
        grid.scrollToPosition(15);
        idle(5);
        grid.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.select_magzine_img).performClick();
        Intent toGallery = shadowOf(select).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), toGallery.getComponent().getClassName());
        // The extras carry the start mode, the magazine's catalogue index and how many photos it
        // holds.
        assertEquals(2, toGallery.getIntExtra("start_activity_key", 0));
        assertEquals(14, toGallery.getIntExtra("select_id_key", -1));
        assertEquals(2, toGallery.getIntExtra("max_select_pic_key", 0));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
        // The method waits until all 3 photos are listed, then taps grid positions 0, 1 and 2.
        pickPhotos(gallery, 3, 0, 1, 2);
        // The limit is the magazine's photo count: the third tap is refused.
        assertEquals("2", ((TextView) gallery.findViewById(R.id.gallery_num)).getText().toString());
        // Pressing next starts the editor and finishes the gallery.
        gallery.findViewById(R.id.gallery_next).performClick();
        Intent toEditor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MagzineActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(14, toEditor.getIntExtra("magzine_id", -1));
        // Taps 0 and 1 hit the two newest photos, so the list holds photo 2 and then photo 1, in
        // tap order.
        assertEquals(List.of(photos.get(2).toString(), photos.get(1).toString()), toEditor.getStringArrayListExtra("uris"));
        assertTrue(gallery.isFinishing());
        // Glide's singleton is torn down and the store shut down, so the next test starts from
        // fresh state.
        Glide.tearDown();
        store.shutdown();
    }
}
