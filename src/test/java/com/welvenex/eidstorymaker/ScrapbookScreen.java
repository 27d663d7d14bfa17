/*
 * Drives the scrapbook the way a user would, for the Scrapbook tests, on Robolectric's paused main
 * looper. The constructor installs GalleryMediaStore, and photo writes images into it. open walks
 * through Home, the gallery picker and Next to reach a live ScrapBookActivity. It fills the
 * activity and scrap fields, which every instance method after it needs. Gestures build
 * MotionEvents in canvas pixels, shift them by the canvas's place in the window, and send them to
 * the decor view. After each input, frames advances the looper and draws the window. close must
 * run once per instance, after the test.
 */
package com.welvenex.eidstorymaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.activity.HomeActivity;
import com.welvenex.eidstorymaker.activity.ScrapBookActivity;
import com.welvenex.scrapbook.widget.ScrapView;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stickeritem.StickerItem;

/**
 * The scrapbook as a user reaches it: photos in the phone's MediaStore, Home's scrapbook card,
 * the picker in its scrapbook mode, Next. Then taps, strokes, results of the screens it starts
 * and pictures of the screen, for the Scrapbook tests.
 */
final class ScrapbookScreen {

    final GalleryMediaStore store;
    /**
     * activity and scrap stay null until open has run.
     */
    ScrapBookActivity activity;
    ScrapView scrap;

    ScrapbookScreen() {
        store = GalleryMediaStore.install();
    }

    /**
     * Tears down Glide and shuts down the store that the constructor installed.
     */
    void close() {
        Glide.tearDown();
        store.shutdown();
    }

    /** A 120x90 photo of one colour, or of four quarters (top left, top right, bottom left, bottom right). */
    Uri photo(String name, long dateAdded, int... colors) throws Exception {
        // The store row is created first, with colors[0], dateAdded and the fixed size. The JPEG
        // is then written at the same relative path under external storage.
        String path = "DCIM/Camera/" + name + ".jpg";
        Uri uri = store.addPhoto(path, colors[0], dateAdded, 2000000);
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colors[0]);
        // Exactly four colours paint the other three 60x45 quarters over colors[0]. Any other
        // count gives a one-colour photo in colors[0].
        if (colors.length == 4) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(60, 0, 120, 45, paint(colors[1]));
            canvas.drawRect(0, 45, 60, 90, paint(colors[2]));
            canvas.drawRect(60, 45, 120, 90, paint(colors[3]));
        }
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), path))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return uri;
    }

    /** Home's scrapbook card, the first count photos of the picker's grid (newest first), Next. */
    ScrapBookActivity open(int count) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Storage permissions are granted first, so Home and the picker can read the store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_scrapbook_img).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        // instantiateItem and finishUpdate make the adapter create and commit the first page's
        // fragment.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().finishUpdate(pager);
        // Items are clicked by child view, so the test waits until the grid has at least count
        // children.
        waitFor(() -> page.getView() != null && ((GridView) page.getView().findViewById(R.id.grid)).getChildCount() >= count);
        GridView grid = page.getView().findViewById(R.id.grid);
        for (int i = 0; i < count; i++) {
            // Clicks the i-th photo in grid order, newest first, and idles so each selection
            // settles before the next.
            grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            idle(50);
        }
        gallery.findViewById(R.id.gallery_next).performClick();
        idle(50);
        // The scrapbook is built from the intent that Next started, and the test waits until it
        // holds count stickers.
        activity = Robolectric.buildActivity(ScrapBookActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        scrap = activity.findViewById(R.id.view_scrap);
        waitFor(() -> scrap.getStickerCount() == count);
        frames(300);
        // the first time, the shake guide lies over the screen until tapped
        View guide = activity.findViewById(R.id.scrapbook_content);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
            idle(100);
        }
        return activity;
    }

    List<StickerItem> stickers() {
        return scrap.getSurfaceView().getStickers();
    }

    /** Where a point of a sticker (in its own pixels) is on the canvas. */
    static float[] at(StickerItem entry, float x, float y) {
        // mapPoints overwrites p in place, so the same array holds the canvas point it returns.
        float[] p = {x, y};
        entry.getDrawMatrix().mapPoints(p);
        return p;
    }

    static float[] centre(StickerItem entry) {
        return at(entry, entry.getSticker().getWidth() / 2f, entry.getSticker().getHeight() / 2f);
    }

    /**
     * Lets time pass as on the phone: the looper runs and the window draws a frame every 16 ms
     * (the host draws none of its own, so view animations would never end).
     */
    void frames(long millis) {
        // Before each draw, mDrawingTime on the root's attach info is set to the current uptime,
        // so anything timed from it moves forward. One bitmap the size of the root is created on
        // the first call and reused afterwards, so the root must already be laid out by then.
        View root = activity.getWindow().getDecorView();
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (frame == null) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(frame));
        }
    }

    private Bitmap frame;

    /**
     * Walks the whole tree depth first and clears every group's disappearing children.
     */
    private static void dropRemoved(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                dropRemoved(group.getChildAt(i));
            }
        }
    }

    /**
     * The window as drawn on the phone, once its animations have run. The host ends the animation
     * of a removed view without letting its parent drop it, so removed views are dropped first.
     */
    Bitmap screen() {
        dropRemoved(activity.getWindow().getDecorView());
        // Runs 640 ms of frames, then returns a copy, so later frames do not overwrite the
        // returned picture.
        frames(640);
        return frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The canvas alone, drawn on the phone: background and stickers. */
    Bitmap canvas() {
        // Only the ScrapView is drawn, at its own size, without the rest of the window.
        Bitmap bitmap = Bitmap.createBitmap(scrap.getWidth(), scrap.getHeight(), Bitmap.Config.ARGB_8888);
        scrap.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** With -Dscrapbook.shots=DIR, writes the screen to DIR/NAME.png to be looked at. */
    void shot(String name) throws Exception {
        // Without the property set, nothing is drawn or written.
        String shots = System.getProperty("scrapbook.shots");
        if (shots == null) {
            return;
        }
        File dir = new File(shots);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Clicks a view of the window by id (the first one found, bars included). */
    void click(int id) {
        // findViewById returns the first match in the window. A missing view fails with its
        // resource name. The click is followed by 400 ms of frames.
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        frames(400);
    }

    /** Scrolls a list of the window to an item and clicks it. */
    void clickItem(int listId, int position) {
        // Scrolls first and idles 100 ms so the holder can be bound. If the position still has no
        // holder, the call fails.
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("item " + position + " not shown");
        }
        holder.itemView.performClick();
        frames(400);
    }

    /** One finger on the canvas through the points (canvas pixels); the last one lifts it. */
    void stroke(float[]... points) {
        // All events share one down time and are 20 ms apart. Points are shifted by the canvas's
        // position in the window because the events go to the decor view. Two points give a down
        // and an up, which is a tap. A single point sends only ACTION_DOWN.
        View canvas = scrap.getSurfaceView();
        int[] origin = new int[2];
        canvas.getLocationInWindow(origin);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 20, action, points[i][0] + origin[0], points[i][1] + origin[1], 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        frames(50);
    }

    /** Two fingers on the canvas, each through its points (canvas pixels), together. */
    void pinch(float[][] first, float[][] second) {
        int[] origin = new int[2];
        scrap.getSurfaceView().getLocationInWindow(origin);
        long down = SystemClock.uptimeMillis();
        // Finger one goes down at 0 ms and finger two at 10 ms as pointer index 1. Both move every
        // 20 ms through the remaining points. Finger two lifts 20 ms after the last move, and
        // finger one 20 ms after that. second needs at least as many points as first.
        int last = first.length - 1;
        send(down, 0, MotionEvent.ACTION_DOWN, origin, first[0]);
        send(down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), origin, first[0], second[0]);
        for (int i = 1; i <= last; i++) {
            send(down, 10 + i * 20, MotionEvent.ACTION_MOVE, origin, first[i], second[i]);
        }
        send(down, 30 + last * 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), origin, first[last], second[last]);
        send(down, 50 + last * 20, MotionEvent.ACTION_UP, origin, first[last]);
        frames(50);
    }

    private void send(long down, long after, int action, int[] origin, float[]... points) {
        // Pointer ids follow the order of the points, so finger one is id 0 and finger two is id
        // 1. Every pointer is a finger with pressure and size 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0] + origin[0];
            coords[i].y = points[i][1] + origin[1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, down + after, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the canvas at a point of the canvas. */
    void tap(float[] p) {
        // The same point twice gives a down and an up at one spot.
        stroke(p, p);
    }

    /** The intent the scrapbook started last (for a result or not). */
    Intent started() {
        // Robolectric removes the intent from its queue, so a second call returns the next intent
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The scrapbook hears back from the screen it started with intent. */
    void result(Intent intent, int code, Intent data) {
        // Hands the result to the scrapbook as if the started screen had answered, then runs 300
        // ms of frames.
        shadowOf(activity).receiveResult(intent, code, data);
        frames(300);
    }

    /** The scrapbook hears back from a screen that ran and finished. */
    void result(Intent intent, Activity finished) {
        // The code and data are whatever the finished screen set before finishing.
        result(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The system picker answers with one photo. */
    void picked(Intent pick, Uri photo) {
        result(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** One finger over any view through points given as fractions of its size. */
    static void swipe(View view, float[][] points) {
        // Unlike stroke, coordinates are fractions of the view's own size. Events go straight to
        // the view, 10 ms apart, followed only by a 50 ms idle and no frames.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 10, action,
                    points[i][0] * view.getWidth(), points[i][1] * view.getHeight(), 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(50);
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows up to 20 seconds of wall time. Each round runs 50 ms of looper time and sleeps 10
        // ms of real time, so worker threads get to post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            Thread.sleep(10);
        }
    }

    /** The first view of a type under a group. */
    static <T extends View> T find(View root, Class<T> type) {
        // Checks the root itself first, then its children depth first. Returns null if nothing
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True when red, green and blue each differ by at most tolerance. Alpha is not compared.
     */
    static boolean near(int pixel, int color, int tolerance) {
        return Math.abs(Color.red(pixel) - Color.red(color)) <= tolerance
                && Math.abs(Color.green(pixel) - Color.green(color)) <= tolerance
                && Math.abs(Color.blue(pixel) - Color.blue(color)) <= tolerance;
    }

    static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }
}
