/*
 * Drives the app through Robolectric the way a user would. The constructor writes one JPEG per
 * entry of COLORS to external storage and enters each one into an installed media store.
 * openFromCollageCard and openFromLayoutStrip start Home, follow its intent into the gallery, pick
 * photos and follow Next into the editor. The editor field then holds that activity for collage,
 * cells, touch, tap and back. Every step ends by running the main looper, either with idle or
 * repeatedly with settle and waitFor, because loads finish off the main thread and post their
 * results back. close must run after each test.
 */
package com.welvenex.eidstorymaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.activity.HomeActivity;
import com.welvenex.eidstorymaker.activity.TemplateCollageActivity;
import com.welvenex.eidstorymaker.view.CollageOperationView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import app.canvas.LayoutImageView;

/**
 * The template editor reached as a user reaches it: photos in the phone's MediaStore, Home, the
 * gallery, picks, Next.
 */
final class TemplateEditorSupport {

    /**
     * One ARGB colour per photo. The constructor makes one photo per entry, and
     * assertPhotosInOrder compares cell i against entry i, so pick order follows this order.
     */
    static final int[] COLORS = {0xFFE02020, 0xFF2040E0, 0xFF20C040, 0xFFE0E020};

    /**
     * Installed before any photo is written, because addPhoto enters its rows through this store;
     * close shuts it down.
     */
    final GalleryMediaStore store = GalleryMediaStore.install();
    /**
     * Content URIs handed back by the store, in the same order as COLORS.
     */
    final List<Uri> photos = new ArrayList<>();
    /**
     * Set only by pickAndGo, and read by every instance method that looks at views, so one of the
     * open methods must run before those methods.
     */
    TemplateCollageActivity editor;

    /**
     * Default photos are 400 by 300 and unmarked.
     */
    TemplateEditorSupport() throws Exception {
        this(400, 300, false);
    }

    /** Photos of one colour each; marked ones have a white block in their top-left corner. */
    TemplateEditorSupport(int width, int height, boolean marked) throws Exception {
        // dateAdded is 1000 plus the index, so photo 0 is the oldest. pickAndGo counts back from
        // the end of the newest-first grid, so it picks in this order.
        for (int i = 0; i < COLORS.length; i++) {
            photos.add(addPhoto("DCIM/Camera/IMG_" + i + ".jpg", COLORS[i], 1000 + i, width, height, marked));
        }
    }

    /** A photo entered as the camera would. */
    Uri addPhoto(String relativePath, int color, long dateAdded, int width, int height, boolean marked)
            throws Exception {
        // The file lives under external storage, so the DATA column points at a real file the
        // app's loaders can decode.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        if (marked) {
            Canvas canvas = new Canvas(bitmap);
            // The clip keeps the white block in the top-left corner: half the width by a third of
            // the height, e.g. 200 by 100 for a 400 by 300 photo.
            canvas.clipRect(0, 0, width / 2, height / 3);
            canvas.drawColor(Color.WHITE);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG compression shifts flat colours slightly, which is why colour checks go through
            // assertNear with a per-channel tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // DATE_ADDED decides the gallery's order. SIZE is a fixed nonzero value, not the file's
        // real length.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.SIZE, 2000000L);
        // Returns whatever the store hands back for the new row; the constructor keeps it in
        // photos.
        return store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    void close() {
        // Glide is a process-wide singleton, so it is torn down between tests, before the store is
        // shut down.
        Glide.tearDown();
        store.shutdown();
    }

    static HomeActivity home() {
        Application app = ApplicationProvider.getApplicationContext();
        // Storage permissions are granted before Home is built, so it can read photos without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes Home through create, start and resume before it is returned.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Home's collage card, then the first {@code count} photos of the gallery (oldest first), Next. */
    TemplateCollageActivity openFromCollageCard(int count) throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.home_collage_img).performClick();
        idle();
        // The collage card's click only records the gallery intent on Home's shadow; that intent
        // is taken and launched by hand, as the system would.
        return pickAndGo(shadowOf(home).getNextStartedActivity(), count);
    }

    /** Home's layout strip item, then as many photos as it asks for, Next. */
    TemplateCollageActivity openFromLayoutStrip(int item, int count) throws Exception {
        HomeActivity home = home();
        RecyclerView strip = home.findViewById(R.id.home_layout_recycler);
        strip.scrollToPosition(item);
        // The strip is measured and laid out by hand at 1080 by 400, so the scrolled-to item gets
        // a view holder that can be clicked.
        layout(strip, 1080, 400);
        strip.findViewHolderForAdapterPosition(item).itemView.performClick();
        return pickAndGo(shadowOf(home).getNextStartedActivity(), count);
    }

    private TemplateCollageActivity pickAndGo(Intent toGallery, int count) throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
        GridView grid = grid(gallery);
        // The grid lists the newest first.
        for (int i = 0; i < count; i++) {
            // The grid lists the newest first, so picks are counted from its end. With four
            // photos, count 2 clicks position 3 and then position 2, which are photos 0 and 1.
            int position = grid.getCount() - 1 - i;
            // getChildAt can be indexed by adapter position only because grid() waited until every
            // item had a child view.
            grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
            // Idling after each pick lets the selection update before the next one.
            idle();
        }
        gallery.findViewById(R.id.gallery_next).performClick();
        idle();
        // As with Home, the started intent is captured and the editor is built from it by hand.
        Intent toEditor = shadowOf(gallery).getNextStartedActivity();
        editor = Robolectric.buildActivity(TemplateCollageActivity.class, toEditor).setup().get();
        // The editor fills its cells off the main thread. Waiting until every cell holds a bitmap,
        // then settling, leaves the editor drawn before the caller inspects it.
        waitFor(() -> cellsFilled(collage()));
        settle();
        return editor;
    }

    /** The gallery's grid on the tab shown, once its photos are listed. */
    static GridView grid(GalleryActivity gallery) throws Exception {
        ViewPager pager = gallery.findViewById(R.id.pager);
        // The current tab's fragment is created and committed by hand, so its view exists without
        // a full pager layout pass.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        GridView grid = null;
        // Up to 100 rounds, each running 20 ms of looper time and then sleeping 10 ms of real time
        // so background loading threads can run; about 3 s of wall time at most.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            grid = page.getView() == null ? null : page.getView().findViewById(R.id.grid);
            // Stops only when the grid has rows and every row has a view, which lets callers use
            // getChildAt with an adapter position.
            if (grid != null && grid.getChildCount() > 0 && grid.getChildCount() == grid.getCount()) {
                break;
            }
            Thread.sleep(10);
        }
        return grid;
    }

    CollageOperationView collage() {
        return editor.findViewById(R.id.collage_operation);
    }

    List<LayoutImageView> cells() {
        // The puzzle's cells in layout order, which assertPhotosInOrder treats as pick order.
        return collage().getPuzzle().getImageLayouts();
    }

    /** Each cell shows its photo, in pick order. */
    void assertPhotosInOrder(int count) {
        List<LayoutImageView> cells = cells();
        // The cell count is checked first, so a layout with the wrong number of cells fails with
        // that count rather than an index error.
        if (cells.size() != count) {
            throw new AssertionError(cells.size() + " cells");
        }
        for (int i = 0; i < count; i++) {
            assertNear("cell " + i, COLORS[i], centerColor(cells.get(i)));
        }
    }

    static int centerColor(LayoutImageView cell) {
        // Reads the bitmap the cell holds, not what the view draws, sampled at its middle pixel.
        Bitmap bitmap = cell.getmBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static void assertNear(String what, int expected, int actual) {
        // Alpha is ignored, and red, green and blue may each differ by up to 12. For example,
        // expected 0xFFE02020 against actual 0xFFD62A1C passes with differences of 10, 10 and 4.
        if (Math.abs(Color.red(expected) - Color.red(actual)) > 12
                || Math.abs(Color.green(expected) - Color.green(actual)) > 12
                || Math.abs(Color.blue(expected) - Color.blue(actual)) > 12) {
            throw new AssertionError(what + ": expected " + Integer.toHexString(expected) + " got "
                    + Integer.toHexString(actual));
        }
    }

    /** A view as drawn on its own. */
    static Bitmap draw(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out. The view
        // draws at its own origin, without its parents.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger on the screen at a point of a view (view coordinates). */
    void touch(View view, int action, float x, float y, long downTime) {
        int[] at = new int[2];
        // Turns view coordinates into window coordinates, because the event enters at the decor
        // view and is routed down to whatever lies under that point.
        view.getLocationInWindow(at);
        // All events of one gesture share downTime, while the event time is now; the final 0 is
        // the meta state.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        editor.getWindow().getDecorView().dispatchTouchEvent(event);
        // MotionEvent.obtain takes from a pool, so the event is handed back once dispatched.
        event.recycle();
    }

    /** Taps the middle of a cell and waits out the double-tap window. */
    void tapCell(int index) throws Exception {
        LayoutImageView cell = cells().get(index);
        long down = SystemClock.uptimeMillis();
        // Down and up share one downTime and no looper time passes between them, so the view sees
        // a quick tap. settle then advances the clock by 3 s, past the double-tap timeout, so a
        // handler that waits out that window runs.
        touch(cell, MotionEvent.ACTION_DOWN, cell.getWidth() / 2f, cell.getHeight() / 2f, down);
        touch(cell, MotionEvent.ACTION_UP, cell.getWidth() / 2f, cell.getHeight() / 2f, down);
        settle();
    }

    /** Drags a seek bar's thumb from its start to a fraction of its track and lets go. */
    void drag(SeekBar bar, float fraction) throws Exception {
        float y = bar.getHeight() / 2f;
        float left = bar.getPaddingLeft();
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        long down = SystemClock.uptimeMillis();
        // Starts at the left padding, where the track begins, then moves halfway and on to the
        // target, so the bar sees a drag rather than a jump. With a 500 px track and fraction 0.5,
        // the moves land 125 and 250 px past the padding.
        touch(bar, MotionEvent.ACTION_DOWN, left, y, down);
        touch(bar, MotionEvent.ACTION_MOVE, left + track * fraction / 2, y, down);
        touch(bar, MotionEvent.ACTION_MOVE, left + track * fraction, y, down);
        touch(bar, MotionEvent.ACTION_UP, left + track * fraction, y, down);
        settle();
    }

    /** Taps an item of the list in the bar above the tool bar. */
    void tapListItem(int index) throws Exception {
        // Looked up inside the secondary menu, so the recycler id resolves to that bar's list.
        RecyclerView list = editor.findViewById(R.id.secondary_menu).findViewById(R.id.recycler_view);
        list.scrollToPosition(index);
        // Idling after the scroll lets the holder for index be created before it is looked up.
        idle();
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        settle();
    }

    /** The phone's back key. */
    void back() throws Exception {
        // Both halves of the key press are sent because the activity handles back on the key's up
        // event. settle then runs whatever that posts.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    static boolean cellsFilled(CollageOperationView collage) {
        // No puzzle yet counts as not filled. A puzzle with an empty cell list would count as
        // filled.
        if (collage.getPuzzle() == null) {
            return false;
        }
        for (LayoutImageView cell : collage.getPuzzle().getImageLayouts()) {
            if (cell.getmBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    /** Taps a bar button by id, as the user does. */
    void tap(int id) throws Exception {
        // performClick calls the listener directly, so the button needs no layout or touch hit.
        editor.findViewById(id).performClick();
        settle();
    }

    static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view's layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    static void idle() {
        // Runs everything already due on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the paused looper's clock and runs whatever becomes due, such as delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background loads finish and posted work and layout passes run. */
    static void settle() throws InterruptedException {
        // Ten rounds, each a 10 ms real sleep so background threads can deliver, then 300 ms of
        // looper time to run their posted results and delayed work. That is 3 s of simulated time
        // in about 100 ms of wall time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times with 20 ms sleeps, about 6 s of real time. It runs only work
        // already due and never advances the looper clock.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle and check, so a condition met on the final poll still passes; otherwise
        // the test fails with timed out.
        idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
