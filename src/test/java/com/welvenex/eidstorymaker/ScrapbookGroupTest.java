/*
 * Robolectric tests cover the scrapbook's group popup, which adds further stickers to the canvas.
 * setUp adds a green and a red photo, keeps the green one's uri, and opens the editor with one
 * photo, so every test starts with one sticker and finds its addition at the end of the list.
 * group opens the popup from the bottom bar and presses one of its buttons. Each test then follows
 * one path (the sticker menu, a photo pick, the text editor or the cut-out screen) and returns any
 * result through the ScrapbookScreen helper.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.ScrapbookScreen.centre;
import static com.welvenex.eidstorymaker.ScrapbookScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvenex.eidstorymaker.activity.CutoutActivity;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.lib.instatextview.edit.TextFixedView;
import com.welvenex.newsticker.activity.StickerMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import cache.BitmapFileCache;
import category.BannerCategory;
import instatext.InstaTextView;
import scrapsticker.FrameSticker;
import scrapsticker.PhotoSticker;
import stickeritem.StickerItem;
import stickerstore.HistoryStore;
import stickerstore.StickerCache;
import textsticker.TextSticker;

/** The group popup: stickers from the sticker menu, another photo, a text, a cut-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScrapbookGroupTest {

    private ScrapbookScreen screen;
    /**
     * The green photo's uri is reused as the pick in the photo and cut-out tests; its colour lets
     * pixel checks recognise it on the canvas.
     */
    private Uri second;

    @Before
    public void setUp() throws Exception {
        screen = new ScrapbookScreen();
        second = screen.photo("a", 1000, Color.GREEN);
        screen.photo("b", 2000, Color.RED);
        screen.open(1);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /** The bottom bar's group button opens the popup; then one of its buttons. */
    private void group(int button) {
        screen.click(R.id.btn_scrap_group);
        screen.click(button);
    }

    /**
     * The most recently added sticker is the last in the list.
     */
    private StickerItem last() {
        return screen.stickers().get(screen.stickers().size() - 1);
    }

    @Test
    public void stickerAddsThePicksOfTheStickerMenu() throws Exception {
        group(R.id.btn_scrap_sticker);
        Intent request = screen.started();
        assertEquals(StickerMenuActivity.class.getName(), request.getComponent().getClassName());
        // The request names the SNAP category and the remove flag as false.
        assertSame(BannerCategory.SNAP, request.getSerializableExtra("StickerTypeEnum"));
        assertFalse(request.getBooleanExtra("remove", true));
        StickerMenuActivity menu = Robolectric.buildActivity(StickerMenuActivity.class, request).setup().get();
        ScrapbookScreen.idle(500);
        GridView grid = menu.findViewById(R.id.sticker_grid);
        // A null view is enough for performItemClick; positions 0 and 1 are selected before
        // confirming.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        menu.findViewById(R.id.btn_selected).performClick();
        // The pending keys are read before the result is handled, because handling it clears them.
        List<String> picked = StickerCache.pendingKeys;
        screen.result(request, menu);

        // Three stickers means the first photo plus the two picks, both added as FrameSticker.
        assertEquals(3, screen.scrap.getStickerCount());
        assertTrue(screen.stickers().get(1).getSticker() instanceof FrameSticker);
        assertTrue(last().getSticker() instanceof FrameSticker);
        assertNull(StickerCache.pendingKeys);
        List<sticker.StickerItem> history = HistoryStore.getInstance(screen.activity).getItems();
        // History lists the most recent first, so the second pick comes before the first.
        assertEquals(List.of(picked.get(1), picked.get(0)), List.of(history.get(0).getName(), history.get(1).getName()));
        screen.shot("group-sticker");
    }

    @Test
    public void picAddsAPickedPhotoInTheMiddle() throws Exception {
        // the popup also opens under a finger on the empty canvas (the first tap lets go of the photo)
        float[] empty = {screen.scrap.getWidth() / 2f, 60};
        screen.tap(empty);
        screen.tap(empty);
        View popup = screen.activity.findViewById(R.id.scrap_group_bar);
        assertEquals(60 + 10, popup.getTop());
        screen.click(R.id.btn_scrap_pic);
        Intent pick = screen.started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screen.picked(pick, second);
        // The new sticker arrives through a poll; idle then lets its bitmap load before pixels are
        // read.
        ScrapbookScreen.waitFor(() -> screen.scrap.getStickerCount() == 2);
        ScrapbookScreen.idle(200);
        PhotoSticker photo = (PhotoSticker) last().getSticker();
        assertEquals(second, photo.getUri());
        float[] c = centre(last());
        // The picked photo is placed at the canvas centre, within 1 px.
        assertEquals(screen.scrap.getWidth() / 2f, c[0], 1);
        assertEquals(screen.scrap.getHeight() / 2f, c[1], 1);
        assertTrue(near(screen.canvas().getPixel((int) c[0], (int) c[1]), Color.GREEN, 30));
    }

    @Test
    public void fontWritesATextStickerAndShowsTheCanvasAgain() throws Exception {
        group(R.id.btn_scrap_font);
        // The text editor is found by searching root_layout, and the canvas surface stays hidden
        // while it is open.
        InstaTextView editor = ScrapbookScreen.find(screen.activity.findViewById(R.id.root_layout), InstaTextView.class);
        View canvas = screen.scrap.getSurfaceView();
        assertEquals(View.INVISIBLE, canvas.getVisibility());
        ((TextFixedView) editor.findViewById(R.id.editText1)).setText("Eid");
        // Finishing removes the editor, shows the canvas again and adds one TextSticker.
        editor.findViewById(R.id.bottom_finish).performClick();
        ScrapbookScreen.idle(300);

        assertEquals(View.VISIBLE, canvas.getVisibility());
        assertNull(ScrapbookScreen.find(screen.activity.findViewById(R.id.root_layout), InstaTextView.class));
        assertEquals(2, screen.scrap.getStickerCount());
        assertEquals("Eid", ((TextSticker) last().getSticker()).getTextDrawer().getText());

        // the text's edit handle (top right) opens the editor on it again
        screen.tap(ScrapbookScreen.at(last(), last().getSticker().getWidth(), 0));
        editor = ScrapbookScreen.find(screen.activity.findViewById(R.id.root_layout), InstaTextView.class);
        assertEquals(View.INVISIBLE, canvas.getVisibility());
        ((TextFixedView) editor.findViewById(R.id.editText1)).setText("Eid Mubarak");
        editor.findViewById(R.id.bottom_finish).performClick();
        ScrapbookScreen.idle(300);
        assertEquals(View.VISIBLE, canvas.getVisibility());
        assertEquals(2, screen.scrap.getStickerCount());
        assertEquals("Eid Mubarak", ((TextSticker) last().getSticker()).getTextDrawer().getText());
        screen.shot("group-font");
    }

    @Test
    public void cutAddsTheCutOutOfAPickedPhoto() throws Exception {
        group(R.id.btn_scrap_cut);
        Intent pick = screen.started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screen.picked(pick, second);
        Intent request = screen.started();
        assertEquals(CutoutActivity.class.getName(), request.getComponent().getClassName());
        // The cut-out request carries the picked uri as a string, with isChange false for a new
        // sticker.
        assertEquals(second.toString(), request.getStringExtra("uri"));
        assertFalse(request.getBooleanExtra("isChange", true));

        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, request).setup().get();
        ImageView image = cutout.findViewById(R.id.img_edit);
        ScrapbookScreen.waitFor(() -> image.getDrawable() != null);
        ScrapbookScreen.idle(400);
        // The outline is a closed diamond of nine points, the first repeated last, given as
        // fractions of the view's size around its centre.
        float[][] diamond = {{0.5f, 0.3f}, {0.6f, 0.4f}, {0.7f, 0.5f}, {0.6f, 0.6f}, {0.5f, 0.7f},
                {0.4f, 0.6f}, {0.3f, 0.5f}, {0.4f, 0.4f}, {0.5f, 0.3f}};
        ScrapbookScreen.swipe(cutout.findViewById(R.id.cutout_view), diamond);
        cutout.findViewById(R.id.btn_cutout).performClick();
        // The cut-out screen finishes on its own after the cut, so its state is polled.
        ScrapbookScreen.waitFor(cutout::isFinishing);
        screen.result(request, cutout);

        assertEquals(2, screen.scrap.getStickerCount());
        PhotoSticker photo = (PhotoSticker) last().getSticker();
        assertEquals(second, photo.getUri());
        float[] c = centre(last());
        assertTrue(near(screen.canvas().getPixel((int) c[0], (int) c[1]), Color.GREEN, 30));
        // the cut-out is transparent outside the outline: the background shows at its corner
        float[] corner = ScrapbookScreen.at(last(), 3, 3);
        assertFalse(near(screen.canvas().getPixel((int) corner[0], (int) corner[1]), Color.GREEN, 60));
        // After the result is used, both the cached cutout.png and the application's cutout path
        // are cleared.
        assertNull(BitmapFileCache.load("cutout.png"));
        assertNull(CollageQuickApplication.cutoutPath);
        screen.shot("group-cut");
    }
}
