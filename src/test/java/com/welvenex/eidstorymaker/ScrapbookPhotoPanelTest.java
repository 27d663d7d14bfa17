/*
 * Drives the scrapbook's photo panel from start to finish through ScrapbookScreen. Two photos go
 * into the fake MediaStore and the scrapbook opens on both. A single test then taps the
 * four-quarter photo and presses each panel button in turn. It checks which views exist, the
 * sticker order, pixel colours and the turn read back from the sticker's draw matrix. The steps
 * build on each other: the photo keeps its mirror, flip and two rotations when it reaches the
 * cut-out step. Both helpers map sticker-local points through the draw matrix, so they see every
 * mirror, flip and turn the panel applies.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.ScrapbookScreen.at;
import static com.welvenex.eidstorymaker.ScrapbookScreen.centre;
import static com.welvenex.eidstorymaker.ScrapbookScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.welvenex.eidstorymaker.activity.CutoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import scrapsticker.PhotoSticker;
import stickeritem.StickerItem;

/** Tapping a photo opens its panel: hide, up, down, mirror, flip, rotate and cut again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScrapbookPhotoPanelTest {

    /**
     * A new screen for each test. setUp installs the fake store, and tearDown shuts the store and
     * Glide down again.
     */
    private ScrapbookScreen screen;

    @Before
    public void setUp() {
        screen = new ScrapbookScreen();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /**
     * Direction of the photo's top edge on the canvas, in degrees from -180 to 180. It is found
     * with atan2 on the mapped top-left and top-right corners. A level photo gives 0. Because
     * canvas y grows downward, a quarter turn clockwise on screen gives 90.
     */
    private static float angle(StickerItem entry) {
        float[] a = at(entry, 0, 0);
        float[] b = at(entry, entry.getSticker().getWidth(), 0);
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }

    /** The colour drawn at a quarter of the photo's width and height from its top-left corner. */
    private int topLeftQuarter(StickerItem entry) {
        // A mirror or flip in the draw matrix changes which source quarter lands under this point.
        // With quarters red, green, blue and yellow, a mirror brings the top-right green here, and
        // a further flip brings the bottom-right yellow.
        float[] p = at(entry, entry.getSticker().getWidth() / 4f, entry.getSticker().getHeight() / 4f);
        return screen.canvas().getPixel(Math.round(p[0]), Math.round(p[1]));
    }

    @Test
    public void thePanelHidesMovesMirrorsFlipsTurnsAndCutsThePhoto() throws Exception {
        // Dated 2000 against 1000, the quarters photo is the newest. The picker lists newest
        // first, so this photo is picked first and becomes sticker 0.
        Uri quarters = screen.photo("q", 2000, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        screen.photo("s", 1000, Color.CYAN);
        screen.open(2);
        StickerItem photo = screen.stickers().get(0);

        // Tapping the photo swaps the bar that holds btn_scrap_edit for the panel, and hide swaps
        // them back. The photo must be tapped again before the panel buttons can be used.
        screen.tap(centre(photo));
        assertNotNull(screen.activity.findViewById(R.id.btn_hide));
        assertNull(screen.activity.findViewById(R.id.btn_scrap_edit));
        screen.click(R.id.btn_hide);
        assertNull(screen.activity.findViewById(R.id.btn_hide));
        assertNotNull(screen.activity.findViewById(R.id.btn_scrap_edit));

        screen.tap(centre(photo));
        // With two stickers, up moves the photo from index 0 to the last index, 1. Down then
        // returns it to 0.
        screen.click(R.id.btn_up_pic);
        assertEquals(1, screen.stickers().indexOf(photo));
        screen.click(R.id.btn_down_pic);
        assertEquals(0, screen.stickers().indexOf(photo));

        // Each colour check allows 30 per channel, which covers JPEG loss and scaling blur.
        assertTrue(near(topLeftQuarter(photo), Color.RED, 30));
        screen.click(R.id.btn_mirror);
        assertTrue(near(topLeftQuarter(photo), Color.GREEN, 30));
        screen.click(R.id.btn_flip);
        assertTrue(near(topLeftQuarter(photo), Color.YELLOW, 30));

        // Each rotate press adds a right angle. The first turn must be a multiple of 90. The
        // second must add exactly 90 modulo 360. Adding 360 before the second modulo keeps a
        // negative difference positive: for example -270 becomes 90, and 90 minus 90 gives 0.
        screen.click(R.id.btn_rotate);
        float turned = angle(photo);
        assertEquals(0, Math.abs(turned) % 90, 0.01);
        screen.click(R.id.btn_rotate);
        assertEquals(0, ((angle(photo) - turned) % 360 + 360) % 360 - 90, 0.01);
        screen.shot("panel");

        // cut again: the cut-out takes the photo's place, size and turn
        float[] c = centre(photo);
        // The centre and turn are read before the cut, because the cut replaces this sticker with
        // a new object.
        float turn = angle(photo);
        screen.click(R.id.btn_cut);
        // The cut request must name CutoutActivity, carry the photo's uri, and set isChange to
        // true.
        Intent request = screen.started();
        assertEquals(CutoutActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(quarters.toString(), request.getStringExtra("uri"));
        assertTrue(request.getBooleanExtra("isChange", false));
        // The cut-out screen runs for real. The test waits for its image to load, picks a shape,
        // cuts, and then waits until the screen is finishing, so its result code and data are set
        // before they are handed back.
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, request).setup().get();
        ImageView image = cutout.findViewById(R.id.img_edit);
        ScrapbookScreen.waitFor(() -> image.getDrawable() != null);
        ScrapbookScreen.idle(400);
        cutout.findViewById(R.id.btn_shape).performClick();
        ScrapbookScreen.idle(300);
        cutout.findViewById(R.id.btn_cutout).performClick();
        ScrapbookScreen.waitFor(cutout::isFinishing);
        screen.result(request, cutout);

        // Still two stickers, so the cut replaced the photo instead of adding one. The new sticker
        // is last in the list, is a different object, and uses the same source uri. It sits within
        // 2 pixels and 0.5 degrees of where the old photo was.
        assertEquals(2, screen.scrap.getStickerCount());
        StickerItem cut = screen.stickers().get(screen.stickers().size() - 1);
        assertNotSame(photo, cut);
        assertEquals(quarters, ((PhotoSticker) cut.getSticker()).getUri());
        assertEquals(c[0], centre(cut)[0], 2);
        assertEquals(c[1], centre(cut)[1], 2);
        assertEquals(turn, angle(cut), 0.5);
        screen.shot("panel-recut");
    }
}
