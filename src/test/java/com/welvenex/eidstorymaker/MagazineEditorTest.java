/*
 * Opens MagzineActivity the way the gallery does, with two generated photos and magazine id 13,
 * and checks what the editor draws and does. That covers the cells' quarter colours, the overlay,
 * whole-page and per-cell filters, the single-picture bar, stickers and text, the divider,
 * swapping photos by drag, and saving to the share screen. Photos are written as JPEGs and
 * inserted into the store in setUp. Every visual check draws a view into a bitmap and compares
 * pixels within a per-channel tolerance, because JPEG and filters shift colours. Touches go
 * through the window's decor view in window coordinates, with looper idling between steps; idle
 * and snapshot are shared with MagazinePickTest.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.MagazinePickTest.idle;
import static com.welvenex.eidstorymaker.MagazinePickTest.snapshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.activity.MagzineActivity;
import com.welvenex.eidstorymaker.share.ShareActivity;
import com.welvenex.eidstorymaker.view.CollageOperationView;
import com.welvenex.lib.instatextview.edit.TextFixedView;
import com.welvenex.newsticker.activity.StickerMenuActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.canvas.LayoutImageView;
import config.FeatureFlags;
import gpu.GpuFilterType;
import holder.ShareHolder;
import instatext.InstaTextView;
import sticker.StickerItem;
import stickerstore.HistoryStore;
import textsticker.TextSticker;

/** The magazine editor as the gallery opens it: two photos in the first two-photo magazine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class MagazineEditorTest {

    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;
    /**
     * OVERLAY is the green the test expects in the magazine's overlay panel. blend() mixes it over
     * the photo colours when checking the saved page.
     */
    private static final int MAGENTA = 0xFFFF00FF, CYAN = 0xFF00FFFF, OVERLAY = 0xFF9CE55B;
    private GalleryMediaStore store;
    /**
     * Holds the photos' content URIs as strings, in the order they are passed to the editor. Its
     * size also feeds DATE_ADDED in photo().
     */
    private ArrayList<String> photos = new ArrayList<>();
    private MagzineActivity editor;
    private CollageOperationView collage;

    @Before
    public void openEditor() throws Exception {
        store = GalleryMediaStore.install();
        // The first photo has four different quarters, so every flip, mirror or rotation shows up.
        // The second is uniform magenta, so it stays recognisable in either cell.
        photos.add(photo("quarters.jpg", 1600, 1200, RED, GREEN, BLUE, YELLOW));
        photos.add(photo("magenta.jpg", 1600, 1200, MAGENTA, MAGENTA, MAGENTA, MAGENTA));
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MagzineActivity.class)
                .putStringArrayListExtra("uris", photos).putExtra("magzine_id", 13);
        editor = Robolectric.buildActivity(MagzineActivity.class, intent).setup().get();
        // Gives the editor's photo loading and layout time to finish before the collage view is
        // fetched and drawn.
        idle(40);
        collage = editor.findViewById(R.id.collage_operation);
    }

    @Test
    public void anEmptyPhotoListOpensNothingAndBackCloses() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MagzineActivity.class)
                .putStringArrayListExtra("uris", new ArrayList<>());
        MagzineActivity empty = Robolectric.buildActivity(MagzineActivity.class, intent).setup().get();
        // A null KeyEvent is enough here. With an empty photo list, back still closes the editor.
        empty.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(empty.isFinishing());
    }

    /** A photo in four quarters (top left, top right, bottom left, bottom right) in the MediaStore. */
    private String photo(String name, int w, int h, int... quarters) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(quarters[i]);
            // i % 2 picks the column and i / 2 the row. For 1600x1200, i = 1 fills
            // (800,0)-(1600,600) top right and i = 3 fills (800,600)-(1600,1200) bottom right.
            canvas.drawRect(i % 2 * w / 2, i / 2 * h / 2, i % 2 * w / 2 + w / 2, i / 2 * h / 2 + h / 2, paint);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Uses the list size before the new photo is added, so successive photos get 0, 1 and 2.
        // The cyan photo in the replace test also gets 2, because it is never added to the list.
        values.put(MediaStore.Images.Media.DATE_ADDED, photos.size());
        // The content URI returned by insert, as a string, is what the editor receives in its uris
        // extra.
        return store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString();
    }

    @After
    public void closeStore() {
        store.shutdown();
    }

    private List<LayoutImageView> cells() {
        // Cells come in layout order. In this magazine cell 0 sits above cell 1, as the divider
        // test's rectangles show.
        return collage.getPuzzle().getImageLayouts();
    }

    /** The colours of a cell's four quarters (at their middles) as the screen draws it. */
    private static int[] quarters(LayoutImageView cell) {
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        int w = cell.getWidth(), h = cell.getHeight();
        // Samples the middle of each quarter. For a 400x300 cell that is (100,75), (300,75),
        // (100,225) and (300,225).
        return new int[] {bitmap.getPixel(w / 4, h / 4), bitmap.getPixel(w * 3 / 4, h / 4),
                bitmap.getPixel(w / 4, h * 3 / 4), bitmap.getPixel(w * 3 / 4, h * 3 / 4)};
    }

    private static void assertQuarters(LayoutImageView cell, int... expected) {
        int[] actual = quarters(cell);
        for (int i = 0; i < 4; i++) {
            assertTrue("quarter " + i + ": " + Integer.toHexString(actual[i]), near(expected[i], actual[i]));
        }
    }

    private static boolean near(int expected, int actual) {
        // Compares the three colour channels only, each within 39. Alpha is ignored.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void laysThePhotosIntoTheMagazineUnderItsOverlay() throws Exception {
        snapshot(editor, "editor-open");
        assertEquals(2, cells().size());
        assertQuarters(cells().get(0), RED, GREEN, BLUE, YELLOW);
        assertQuarters(cells().get(1), MAGENTA, MAGENTA, MAGENTA, MAGENTA);
        assertEquals(Uri.parse(photos.get(0)), cells().get(0).getOriImageUri());
        ImageView mask = collage.findViewById(R.id.mask_image);
        Bitmap overlay = ((BitmapDrawable) mask.getDrawable()).getBitmap();
        assertEquals(View.VISIBLE, mask.getVisibility());
        // This magazine's overlay: a translucent green panel (each catalogue entry has its own colour).
        int middle = overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2);
        // The alpha must be exactly 0x60 (96 of 255), which is the value blend() assumes for the
        // saved page.
        assertEquals(0x60, Color.alpha(middle));
        assertTrue(near(OVERLAY, middle));
    }

    /** A finger on the screen at a point of a view: down, optional moves, up after holdMs. */
    private void touch(View view, float x, float y, float toX, float toY, long holdMs) throws Exception {
        int[] at = new int[2];
        // Adds the view's position in the window, because events sent to the decor view use window
        // coordinates.
        view.getLocationInWindow(at);
        View screen = editor.getWindow().getDecorView();
        // Every event of one gesture shares this down time, which is how the views tie the moves
        // and the up to the same finger.
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // holdMs becomes idle(holdMs / 50) while the finger stays down, so 1000 ms gives idle(20)
        // and long-press timers get to run. A hold of 0 idles nothing.
        idle((int) (holdMs / 50));
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced moves. The fifth lands on the end point, so a 60 px drag moves in
            // steps of 12.
            float px = at[0] + x + (toX - x) * i / 5, py = at[1] + y + (toY - y) * i / 5;
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, px, py, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
        idle(20);
    }

    private void tap(View view) throws Exception {
        // A tap is a zero-length touch at the view's centre with no hold.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    }

    /** Taps the filter at a position of the strip now showing. */
    private void pickFilter(int position) throws Exception {
        RecyclerView strip = editor.findViewById(R.id.secondary_menu).findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the strip is scrolled there and idled first.
        strip.scrollToPosition(position);
        idle(2);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(40);
    }

    @Test
    public void theStripFiltersEveryCellAndACellsOwnStripOnlyThatCell() throws Exception {
        // Filter A6 is a sepia tone.
        pickFilter(6);
        // With no cell selected, the strip filters every cell. The expected sepia colours are
        // compared within the same tolerance as the plain ones.
        assertQuarters(cells().get(0), 0xFF64594A, 0xFFC4AF88, 0xFF302B21, 0xFFFFFFCD);
        assertQuarters(cells().get(1), 0xFF948467, 0xFF948467, 0xFF948467, 0xFF948467);
        assertEquals(GpuFilterType.TONE_TIME, cells().get(1).getGpuFilterType());

        // Tapping a cell selects it and brings up the single-picture bar; btn_rotate only exists
        // there.
        tap(cells().get(1));
        assertNotNull(editor.findViewById(R.id.btn_rotate));
        snapshot(editor, "editor-cell-selected");
        // Position 0 is no filter. Only the selected cell goes back to its plain colours, while
        // cell 0 keeps the sepia.
        pickFilter(0);
        assertQuarters(cells().get(1), MAGENTA, MAGENTA, MAGENTA, MAGENTA);
        assertQuarters(cells().get(0), 0xFF64594A, 0xFFC4AF88, 0xFF302B21, 0xFFFFFFCD);
        assertEquals(GpuFilterType.NOFILTER, cells().get(1).getGpuFilterType());
    }

    @Test
    public void theSinglePictureBarReplacesFlipsMirrorsRotatesAndZooms() throws Exception {
        LayoutImageView cell = cells().get(0);
        tap(cell);
        editor.findViewById(R.id.btn_flip).performClick();
        // Each button acts on the result of the one before. Flip swaps the rows, giving BLUE
        // YELLOW / RED GREEN.
        assertQuarters(cell, BLUE, YELLOW, RED, GREEN);
        editor.findViewById(R.id.btn_mirror).performClick();
        // Mirror swaps the columns of that result, giving YELLOW BLUE / GREEN RED.
        assertQuarters(cell, YELLOW, BLUE, GREEN, RED);
        editor.findViewById(R.id.btn_rotate).performClick();
        // Rotate turns the picture a quarter turn clockwise: the old bottom-left GREEN moves to
        // the top left, and the old top-right BLUE to the bottom right.
        assertQuarters(cell, GREEN, YELLOW, RED, BLUE);

        float scale = cell.getScale();
        editor.findViewById(R.id.btn_zoom_in).performClick();
        idle(5);
        // Zoom in adds 0.15 to the cell's scale and zoom out takes it off again, each checked
        // within 0.01.
        assertEquals(scale + 0.15f, cell.getScale(), 0.01f);
        editor.findViewById(R.id.btn_zoom_out).performClick();
        idle(5);
        assertEquals(scale, cell.getScale(), 0.01f);

        // Replace: the gallery opens for one photo and the picked one (a small picture here) takes the cell's place.
        String cyan = photo("cyan.jpg", 120, 100, CYAN, CYAN, CYAN, CYAN);
        editor.findViewById(R.id.btn_replace).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(editor).getNextStartedActivityForResult();
        // The editor opens the gallery in mode 3, the single-photo mode that returns one URI as
        // its result.
        assertEquals(3, toGallery.intent.getIntExtra("start_activity_key", 0));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery.intent).setup().get();
        MagazinePickTest.pickPhotos(gallery, 3, 0);
        assertTrue(gallery.isFinishing());
        // Delivers the gallery's result code and intent to the editor as the system would in
        // onActivityResult.
        shadowOf(editor).receiveResult(toGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle(20);
        assertEquals(Uri.parse(cyan), cell.getOriImageUri());
        // (60, 50) is the middle of the 120x100 cyan photo, read from the cell's bitmap rather
        // than from the screen.
        assertTrue(near(CYAN, cell.getmBitmap().getPixel(60, 50)));
        assertQuarters(cells().get(1), MAGENTA, MAGENTA, MAGENTA, MAGENTA);
        // Done: back to the main bar; the cell keeps showing its new photo.
        editor.findViewById(R.id.btn_hide).performClick();
        idle(5);
        assertNotNull(editor.findViewById(R.id.btn_sticker));
        // Leaving the bar must not recycle the bitmap the cell now shows.
        assertFalse(cell.getmBitmap().isRecycled());
    }

    /** The text overlay now open over the editor, or null. */
    private InstaTextView textEditor() {
        ViewGroup root = editor.findViewById(R.id.root_layout);
        // The text editor is added as a child of root_layout while it is open. The first
        // InstaTextView found there is returned.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof InstaTextView) {
                return (InstaTextView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void stickersFromTheStickerScreenAndTextFromTheTextEditor() throws Exception {
        editor.findViewById(R.id.btn_sticker).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(StickerMenuActivity.class.getName(), request.intent.getComponent().getClassName());
        // The sticker screen is started for a result with request code 2, and that result is fed
        // back below.
        assertEquals(2, request.requestCode);
        StickerMenuActivity menu = Robolectric.buildActivity(StickerMenuActivity.class, request.intent).setup().get();
        idle(10);
        GridView grid = menu.findViewById(R.id.sticker_grid);
        grid.performItemClick(null, 0, 0);
        // Picks items 0 and then 1. A null view is enough for the grid's click path.
        grid.performItemClick(null, 1, 1);
        menu.findViewById(R.id.btn_selected).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        idle(10);
        assertEquals(2, collage.getStickerCount());
        List<StickerItem> recent = HistoryStore.getInstance(editor).getItems();
        assertEquals(((StickerItem) grid.getAdapter().getItem(1)).getName(), recent.get(0).getName());
        // The history lists the most recent pick first, so item 1 comes before item 0.
        assertEquals(((StickerItem) grid.getAdapter().getItem(0)).getName(), recent.get(1).getName());

        editor.findViewById(R.id.btn_font).performClick();
        idle(5);
        InstaTextView text = textEditor();
        // The sticker surface is hidden while the text editor covers the page.
        assertEquals(View.INVISIBLE, collage.getSurfaceView().getVisibility());
        ((TextFixedView) text.findViewById(R.id.editText1)).setText("Eid");
        text.findViewById(R.id.bottom_finish).performClick();
        idle(10);
        assertNull(textEditor());
        // The finished text becomes a third sticker, after the two image stickers.
        assertEquals(3, collage.getStickerCount());
        assertEquals(View.VISIBLE, collage.getSurfaceView().getVisibility());
        snapshot(editor, "editor-stickers");

        // Tapping the new text twice (it sits in the middle of the page) opens the editor on it.
        View canvas = collage.getSurfaceView();
        tap(canvas);
        tap(canvas);
        text = textEditor();
        assertNotNull(text);
        TextFixedView field = text.findViewById(R.id.editText1);
        assertEquals("Eid", field.getText().toString());
        field.setText("Eid Mubarak");
        text.findViewById(R.id.bottom_finish).performClick();
        idle(10);
        assertNull(textEditor());
        assertEquals(3, collage.getStickerCount());
        // Index 2 is the text sticker, since the two image stickers were added first. Editing
        // changed it in place, and the count stays 3.
        TextSticker sticker = (TextSticker) collage.getSurfaceView().getStickers().get(2).getSticker();
        assertEquals("Eid Mubarak", sticker.getTextDrawer().getText());
    }

    private static RectF rect(LayoutImageView cell) {
        RectF rect = new RectF();
        cell.getLocationRect(rect);
        return rect;
    }

    @Test
    public void draggingTheDividerResizesTheCellsAndALongPressDragSwapsTheirPhotos() throws Exception {
        View page = collage.findViewById(R.id.collage_view);
        RectF top = rect(cells().get(0)), bottom = rect(cells().get(1));
        // Starts on the top cell's bottom edge, where the divider lies, and drags 60 px straight
        // down with no hold.
        touch(page, page.getWidth() / 2f, top.bottom, page.getWidth() / 2f, top.bottom + 60, 0);
        assertEquals(top.bottom + 60, rect(cells().get(0)).bottom, 1);
        assertEquals(bottom.top + 60, rect(cells().get(1)).top, 1);
        // The top cell grows by 60 and the bottom cell's top moves down with it, while the bottom
        // cell's lower edge stays put.
        assertEquals(bottom.bottom, rect(cells().get(1)).bottom, 1);
        assertEquals(top.bottom + 60, cells().get(0).getHeight(), 2);
        snapshot(editor, "editor-divider");

        // Hold the top photo, drag it onto the bottom one, let go.
        touch(page, page.getWidth() / 2f, top.top + 40, page.getWidth() / 2f, bottom.bottom - 40, 1000);
        assertQuarters(cells().get(0), MAGENTA, MAGENTA, MAGENTA, MAGENTA);
        assertQuarters(cells().get(1), RED, GREEN, BLUE, YELLOW);
        assertEquals(Uri.parse(photos.get(1)), cells().get(0).getOriImageUri());
        assertEquals(Uri.parse(photos.get(0)), cells().get(1).getOriImageUri());
        snapshot(editor, "editor-swapped");
    }

    private static int at(Bitmap page, float x, float y) {
        return page.getPixel((int) (page.getWidth() * x), (int) (page.getHeight() * y));
    }

    @Test
    public void saveRendersThePageSavesAJpegAndOpensTheShareScreen() throws Exception {
        editor.findViewById(R.id.btn_font).performClick();
        idle(5);
        ((TextFixedView) textEditor().findViewById(R.id.editText1)).setText("Eid");
        textEditor().findViewById(R.id.bottom_finish).performClick();
        idle(10);

        editor.findViewById(R.id.btn_share).performClick();
        Intent toShare = null;
        // Saving finishes some time after the click, so the test polls for up to 100 idle rounds
        // until the share screen's intent appears.
        for (int i = 0; i < 100 && toShare == null; i++) {
            idle(1);
            toShare = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        // ShareHolder hands the rendered page, the saved file's path and its URI on to the share
        // screen.
        Bitmap page = ShareHolder.bitmap;
        assertEquals(FeatureFlags.getTargetSize(), page.getWidth());
        // The page is 1.25 times as tall as it is wide, within 2 px, so a width of 1000 would give
        // a height of 1250.
        assertEquals(page.getWidth() * 1250 / 1000, page.getHeight(), 2);
        // The page edge is outside the overlay: the photo itself.
        assertTrue(near(RED, at(page, 0.02f, 0.02f)));
        assertTrue(near(MAGENTA, at(page, 0.98f, 0.98f)));
        // Inside the overlay's frame the photos show through its green.
        assertTrue(near(blend(RED, OVERLAY), at(page, 0.25f, 0.125f)));
        assertTrue(near(blend(YELLOW, OVERLAY), at(page, 0.75f, 0.375f)));
        assertTrue(near(blend(MAGENTA, OVERLAY), at(page, 0.5f, 0.75f)));
        // The text sticker sits white in the middle.
        int white = 0;
        // Counts near-white pixels in a 121 by 61 box (7381 pixels) around the page centre. More
        // than 50 counts as the text being drawn.
        for (int x = -60; x <= 60; x++) {
            for (int y = -30; y <= 30; y++) {
                int c = page.getPixel(page.getWidth() / 2 + x, page.getHeight() / 2 + y);
                white += near(Color.WHITE, c) ? 1 : 0;
            }
        }
        assertTrue(white > 50);

        File saved = new File(ShareHolder.imagePath);
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The saved JPEG must keep the rendered page's width, and the overlay blend must survive
        // compression.
        assertEquals(page.getWidth(), jpeg.getWidth());
        assertTrue(near(blend(RED, OVERLAY), at(jpeg, 0.25f, 0.125f)));
        assertNotNull(ShareHolder.uri);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        ImageView preview = share.findViewById(R.id.save_image);
        // The share preview must show the very Bitmap object left in ShareHolder, not a copy.
        assertEquals(page, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        snapshot(share, "share");
    }

    /** The overlay's green at its alpha (0x60) over a colour. */
    private static int blend(int under, int over) {
        // a is 96/255, about 0.376. Each channel is under*(1-a) + over*a, truncated. RED under
        // OVERLAY gives about (217, 86, 34).
        float a = 0x60 / 255f;
        return Color.rgb((int) (Color.red(under) * (1 - a) + Color.red(over) * a),
                (int) (Color.green(under) * (1 - a) + Color.green(over) * a),
                (int) (Color.blue(under) * (1 - a) + Color.blue(over) * a));
    }
}
