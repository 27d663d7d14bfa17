/*
 * Checks how the scrapbook lays out and handles its photo stickers. The first test opens three
 * photos and reads each sticker's centre, size and turn back through its draw matrix with
 * ScrapbookScreen.at. It compares them with slots built by StickerListBuilder from StickerSource
 * limited to three. It then samples pixels for the photo colour, the white frame and a darker band
 * below the photo. The second test drives a one-finger drag, a two-finger pinch, the corner handle
 * and the delete handle on one sticker. Each step starts from where the previous one left the
 * sticker.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.ScrapbookScreen.at;
import static com.welvenex.eidstorymaker.ScrapbookScreen.centre;
import static com.welvenex.eidstorymaker.ScrapbookScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import parser.StickerListBuilder;
import scrapsticker.PhotoSticker;
import stickeritem.StickerItem;
import template.StickerInfo;
import template.StickerSource;

/** The picked photos land in their slots, framed and shadowed, and a finger moves, sizes, turns and deletes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScrapbookPlacementTest {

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
     * Sum of the three channels, from 0 to 765. It is used only to compare shaded samples with
     * plain ones.
     */
    private static float brightness(int p) {
        return Color.red(p) + Color.green(p) + Color.blue(p);
    }

    @Test
    public void photosLandInTheSlotsForTheirNumberWithBorderAndShadow() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        Uri[] uris = new Uri[3];
        // Dates 3000, 2000 and 1000 make photo 0 the newest. The newest-first picker therefore
        // selects the photos in index order, and sticker i should hold uris[i].
        for (int i = 0; i < 3; i++) {
            uris[i] = screen.photo("p" + i, 3000 - i * 1000, colors[i]);
        }
        screen.open(3);
        screen.shot("placed");

        List<StickerInfo> slots = new StickerListBuilder()
                .build(StickerSource.getInstance(ApplicationProvider.getApplicationContext()).limit(3).load());
        DisplayMetrics dm = screen.activity.getResources().getDisplayMetrics();
        // Slots are per mille of the screen width and of the screen height less 90dp (taller than 550dp).
        float pageHeight = dm.heightPixels - 90 * dm.density;
        Bitmap drawn = screen.canvas();
        // Child 0 of the ScrapView is drawn alone into a bitmap the same size as the canvas. This
        // gives a backdrop without stickers, against which the shadow's darkening is measured.
        Bitmap background = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        screen.scrap.getChildAt(0).draw(new Canvas(background));
        List<StickerItem> stickers = screen.stickers();
        for (int i = 0; i < 3; i++) {
            StickerInfo slot = slots.get(i);
            StickerItem entry = stickers.get(i);
            PhotoSticker photo = (PhotoSticker) entry.getSticker();
            assertEquals(uris[i], photo.getUri());
            float[] c = centre(entry);
            // Slot x and y are per mille. For example, an x of 500 on the 360-pixel-wide mdpi
            // screen puts the centre at 180. A y of 500 on 640 less 90 puts it at 275.
            assertEquals(Float.parseFloat(slot.getX().toString()) * dm.widthPixels / 1000f, c[0], 1);
            assertEquals(Float.parseFloat(slot.getY().toString()) * pageHeight / 1000f, c[1], 1);
            float w = photo.getWidth();
            float h = photo.getHeight();
            // The right-edge midpoint lies half the drawn width from the centre, so twice that
            // distance is the drawn width. It must equal the ScrapView height divided by the slot
            // scale; for example, a height of 550 and a scale of 2.5 give 220 pixels. The
            // direction from the centre to that midpoint must match the slot angle within 0.1
            // degree.
            float[] right = at(entry, w, h / 2);
            assertEquals(screen.scrap.getHeight() / Float.parseFloat(slot.getScale().toString()),
                    2 * Math.hypot(right[0] - c[0], right[1] - c[1]), 1);
            assertEquals(slot.getAngle(), Math.toDegrees(Math.atan2(right[1] - c[1], right[0] - c[0])), 0.1);
            assertTrue(near(drawn.getPixel((int) c[0], (int) c[1]), colors[i], 24));
            // a white frame a hundredth of the long side wide along the edge
            float[] edge = at(entry, w / 2, w / 400);
            assertTrue(near(drawn.getPixel(Math.round(edge[0]), Math.round(edge[1])), Color.WHITE, 40));
            // a shadow 4dp down and right of the photo darkens the background along its lower edge
            float below = 2 * dm.density * w / (2 * (float) Math.hypot(right[0] - c[0], right[1] - c[1]));
            float shaded = 0;
            float plain = 0;
            // Nineteen samples run along the bottom edge, skipping the corners. They are summed on
            // the full drawing and on the backdrop alone, and the shadow must make the drawing at
            // least 20% darker.
            for (int k = 1; k < 20; k++) {
                float[] p = at(entry, w * k / 20f, h + below);
                shaded += brightness(drawn.getPixel(Math.round(p[0]), Math.round(p[1])));
                plain += brightness(background.getPixel(Math.round(p[0]), Math.round(p[1])));
            }
            assertTrue(shaded < 0.8f * plain);
        }
    }

    /**
     * Drawn length of the top edge in canvas pixels. It grows with the pinch scale and does not
     * change with turning.
     */
    private static float length(StickerItem entry) {
        float[] a = at(entry, 0, 0);
        float[] b = at(entry, entry.getSticker().getWidth(), 0);
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(StickerItem entry) {
        float[] a = at(entry, 0, 0);
        float[] b = at(entry, entry.getSticker().getWidth(), 0);
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }

    @Test
    public void aFingerDragsPinchesTurnsAndDeletesAPhoto() throws Exception {
        screen.photo("a", 1000, Color.RED);
        Uri newest = screen.photo("b", 2000, Color.BLUE);
        screen.open(2);
        // Sticker 1 is the older photo, a, because the newer b was picked first.
        StickerItem top = screen.stickers().get(1);

        float[] c = centre(top);
        // The last point repeats the third, so the up event lands where the last move ended. The
        // centre must shift by the full +40 and -30.
        screen.stroke(c, new float[]{c[0] + 20, c[1] - 15}, new float[]{c[0] + 40, c[1] - 30}, new float[]{c[0] + 40, c[1] - 30});
        float[] moved = centre(top);
        assertEquals(c[0] + 40, moved[0], 0.5);
        assertEquals(c[1] - 30, moved[1], 0.5);

        // two fingers spread from 60 to 90 pixels apart and turn from level to upright
        c = moved;
        // The fingers start 60 apart and level (x-30 and x+30). They end 90 apart and upright
        // (y-45 and y+45) around the same midpoint. The size therefore grows by 90/60 = 1.5, the
        // turn grows by 90 degrees, and the centre stays put.
        float size = length(top);
        float turn = angle(top);
        screen.pinch(new float[][]{{c[0] - 30, c[1]}, {c[0] - 10, c[1] - 20}, {c[0], c[1] - 45}},
                new float[][]{{c[0] + 30, c[1]}, {c[0] + 10, c[1] + 20}, {c[0], c[1] + 45}});
        assertEquals(size * 1.5f, length(top), 1);
        assertEquals(turn + 90, angle(top), 0.5);
        assertEquals(c[0], centre(top)[0], 1);
        assertEquals(c[1], centre(top)[1], 1);

        // the corner handle turns the photo back round its centre
        float[] corner = at(top, top.getSticker().getWidth(), top.getSticker().getHeight());
        // Turning the corner's offset (dx, dy) back by a quarter gives (dy, -dx). Dragging the
        // corner there undoes the pinch's 90 degrees. The distance from the centre stays the same,
        // so the size must stay the same too.
        float dx = corner[0] - c[0];
        float dy = corner[1] - c[1];
        screen.stroke(corner, new float[]{c[0] + dy, c[1] - dx}, new float[]{c[0] + dy, c[1] - dx});
        assertEquals(turn, angle(top), 1);
        assertEquals(size * 1.5f, length(top), 1);
        screen.shot("gestures");

        // the delete handle on the top-left corner removes it
        screen.tap(at(top, 0, 0));
        assertEquals(1, screen.scrap.getStickerCount());
        assertEquals(newest, ((PhotoSticker) screen.stickers().get(0).getSticker()).getUri());
    }
}
