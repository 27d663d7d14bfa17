/*
 * Robolectric tests cover the scrapbook editor's edit bar through the ScrapbookScreen helper. Each
 * test adds one or two photos, opens the editor with one, presses bar buttons through screen.click
 * and screen.clickItem, and then checks the canvas size, the background bitmap or pixels read from
 * the rendered canvas. Activities started along the way are captured with screen.started, built by
 * hand, and their results returned through screen.picked or screen.result. A fresh screen is made
 * before each test and closed after it.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.ScrapbookScreen.at;
import static com.welvenex.eidstorymaker.ScrapbookScreen.centre;
import static com.welvenex.eidstorymaker.ScrapbookScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.isseiaoki.simplecropview.CropImageView;
import com.welvenex.eidstorymaker.activity.ScrapCutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.background.BackgroundRegistry;
import app.background.BackgroundType;
import app.background.BorderItem;
import app.background.BorderRepository;
import app.background.CollageItem;
import scrapsticker.PhotoSticker;
import stickeritem.StickerItem;

/** The edit bar: canvas ratio, background, round corners, shadow and border. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScrapbookEditBarTest {

    /**
     * This is the opaque colour of the test photo; pixel checks compare against it with a
     * tolerance, through near.
     */
    private static final int PHOTO = 0xFF3050C0;
    private ScrapbookScreen screen;

    @Before
    public void setUp() {
        // A new screen per test keeps photos and editor state from leaking between tests; tearDown
        // closes it.
        screen = new ScrapbookScreen();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    private Bitmap background() {
        // The background is read from the bg_scrap image view; the cast expects a BitmapDrawable
        // there.
        ImageView view = screen.activity.findViewById(R.id.bg_scrap);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void scaleMakesTheCanvasFillSquareOrFourByFive() throws Exception {
        screen.photo("a", 1000, PHOTO);
        screen.open(1);
        View box = screen.activity.findViewById(R.id.fl_scrap_view);
        int w = box.getWidth();
        int h = box.getHeight();
        // The photo's vertical centre is taken before any ratio change, to be compared after the
        // canvas shrinks.
        float y = centre(screen.stickers().get(0))[1];

        screen.click(R.id.btn_scrap_edit);
        assertNotNull(screen.activity.findViewById(R.id.scale_select_type_ll));
        screen.click(R.id.btn_scale11_img);
        assertEquals(w, screen.scrap.getWidth());
        // 1:1 makes the canvas w by w. If the box were 360 by 500, it would become 360 by 360, its
        // middle would move up by (500 - 360) / 2 = 70, and a photo centred at y 250 would move to
        // 180.
        assertEquals(w, screen.scrap.getHeight());
        // the photos keep their place relative to the canvas's middle, which moved
        assertEquals(y - (h - w) / 2f, centre(screen.stickers().get(0))[1], 1);
        screen.shot("scale-1to1");

        screen.click(R.id.btn_scale45_img);
        assertEquals(w, screen.scrap.getWidth());
        // Integer arithmetic gives the height; for example, w = 360 gives 360 * 5 / 4 = 450.
        assertEquals(w * 5 / 4, screen.scrap.getHeight());

        screen.click(R.id.btn_scale_fill_img);
        assertEquals(w, screen.scrap.getWidth());
        // Fill returns the canvas to the full size of its box.
        assertEquals(h, screen.scrap.getHeight());
    }

    @Test
    public void backgroundIsAColourAnImageATileABlurredPhotoOrACroppedPhoto() throws Exception {
        screen.photo("a", 2000, Color.RED);
        Uri other = screen.photo("b", 1000, Color.YELLOW);
        screen.open(1);
        BackgroundRegistry registry = BackgroundRegistry.getInstance(screen.activity);

        screen.click(R.id.btn_scrap_edit);
        // The background menu opens from btn_scrap_blur; the colour, texture, tile, blur and photo
        // lists all branch from it.
        screen.click(R.id.btn_scrap_blur);
        screen.click(R.id.btn_color_bg);
        screen.clickItem(R.id.recycler_view, 1);
        // Colour item 1 fills the background with #373737, so its top-left pixel is enough to
        // check.
        assertEquals(Color.parseColor("#373737"), background().getPixel(0, 0));
        screen.shot("background-colour");

        // Each pair holds a list button and the position to pick; `types` must stay aligned with
        // it, so the registry lookup reads the same item.
        int[][] lists = {{R.id.btn_texture_bg, 0}, {R.id.btn_tile_bg, 1}};
        BackgroundType[] types = {BackgroundType.TEXTURE, BackgroundType.TILE};
        for (int i = 0; i < lists.length; i++) {
            // Back returns to the background menu between lists.
            screen.click(R.id.btn_back_menu);
            screen.click(lists[i][0]);
            screen.clickItem(R.id.recycler_view, lists[i][1]);
            CollageItem item = (CollageItem) registry.getItemOf(lists[i][1], types[i]);
            // sameAs compares size and pixels, so the background must be the registry's bitmap
            // unchanged.
            assertTrue(background().sameAs(item.getBitmap()));
        }

        // the blurred list holds the picked photos
        screen.click(R.id.btn_back_menu);
        screen.click(R.id.btn_blur_bg);
        screen.clickItem(R.id.recycler_view, 0);
        // The blurred background's centre is polled until it is near the red of the first photo,
        // since it is not ready the moment the item is clicked.
        ScrapbookScreen.waitFor(() -> near(background().getPixel(background().getWidth() / 2, background().getHeight() / 2), Color.RED, 30));

        // a photo from the phone, cropped to the canvas's ratio (4:5 here)
        screen.click(R.id.btn_scrap_scale);
        // The 4:5 ratio is chosen first, so the crop request carries FOURTOFIVE.
        screen.click(R.id.btn_scale45_img);
        screen.click(R.id.btn_scrap_blur);
        screen.click(R.id.btn_photo_bg);
        Intent pick = screen.started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The yellow photo is handed back as the pick's result, which starts the cropper.
        screen.picked(pick, other);
        Intent cut = screen.started();
        assertEquals(ScrapCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("FOURTOFIVE", cut.getStringExtra("ratio"));
        ScrapCutActivity cutter = Robolectric.buildActivity(ScrapCutActivity.class, cut).setup().get();
        CropImageView crop = cutter.findViewById(R.id.cropImageView);
        ScrapbookScreen.waitFor(() -> crop.getDrawable() != null);
        ScrapbookScreen.idle(500);
        cutter.findViewById(R.id.btn_sticker_right).performClick();
        // A finishing cropper has set its result, which screen.result then passes back to the
        // editor.
        assertTrue(cutter.isFinishing());
        screen.result(cut, cutter);
        Bitmap cropped = background();
        // The cropped background must keep the 0.8 ratio within 0.03 and show yellow at its
        // centre.
        assertEquals(4 / 5f, cropped.getWidth() / (float) cropped.getHeight(), 0.03);
        assertTrue(near(cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2), Color.YELLOW, 30));
        screen.shot("background-cropped");
    }

    @Test
    public void adjustRoundsThePhotoCorners() throws Exception {
        screen.photo("a", 1000, PHOTO);
        screen.open(1);
        StickerItem entry = screen.stickers().get(0);
        float w = entry.getSticker().getWidth();
        // This point lies 6% of the photo's width in from its top-left corner, mapped through the
        // sticker's placement by `at`; rounding should remove it.
        float[] corner = at(entry, w * 0.06f, w * 0.06f);
        assertTrue(near(screen.canvas().getPixel((int) corner[0], (int) corner[1]), PHOTO, 24));

        screen.click(R.id.btn_scrap_edit);
        screen.click(R.id.btn_scrap_adjust);
        SeekBar seek = screen.activity.findViewById(R.id.adjust_seek_bar_round);
        // The seek bar is dragged from its middle to its right end, with three events sharing one
        // down time.
        long t = SystemClock.uptimeMillis();
        float y = seek.getHeight() / 2f;
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, seek.getWidth() * 0.8f, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, seek.getWidth() - 1f, y, 0));
        ScrapbookScreen.idle(100);
        // The editor's round-corner progress must reach the seek bar's maximum.
        assertEquals(seek.getMax(), screen.scrap.getProgress());
        screen.shot("adjust");
        // The corner no longer matches the photo even at tolerance 60, while the centre still
        // matches at 24.
        assertFalse(near(screen.canvas().getPixel((int) corner[0], (int) corner[1]), PHOTO, 60));
        float[] middle = centre(entry);
        assertTrue(near(screen.canvas().getPixel((int) middle[0], (int) middle[1]), PHOTO, 24));
    }

    @Test
    public void shadowTogglesAndBorderIsNoneOrEachColour() throws Exception {
        screen.photo("a", 1000, PHOTO);
        screen.open(1);
        StickerItem entry = screen.stickers().get(0);
        PhotoSticker photo = (PhotoSticker) entry.getSticker();
        screen.click(R.id.btn_scrap_edit);
        // Shadow is on when the edit bar opens, and each press of the shadow button toggles it.
        assertTrue(photo.isShadowEnabled());
        screen.click(R.id.btn_scrap_shadow);
        assertFalse(photo.isShadowEnabled());
        screen.click(R.id.btn_scrap_shadow);
        assertTrue(photo.isShadowEnabled());

        screen.click(R.id.btn_scrap_border);
        // This point sits halfway across the photo and 1/400 of its width below its top edge,
        // where a border is drawn.
        float[] edge = at(entry, photo.getWidth() / 2f, photo.getWidth() / 400f);
        BorderRepository borders = BorderRepository.getInstance(screen.activity);
        for (int i = 0; i < borders.getCount(); i++) {
            screen.clickItem(R.id.list_border, i);
            // Border 0 means no border, so the photo's own colour shows there; every other item
            // must show its colour within 40.
            int expected = i == 0 ? PHOTO : ((BorderItem) borders.getItem(i)).getColor();
            assertTrue("border " + i, near(screen.canvas().getPixel(Math.round(edge[0]), Math.round(edge[1])), expected, 40));
        }
        screen.shot("border");
    }
}
