/*
 * Renders a red text sticker through Robolectric's native graphics and checks its pixels. count()
 * sorts a bitmap's pixels into strong red text and dark shadow. The one test compares those
 * counts, and the sticker's size, before and after the drawer is edited and the sticker refreshed.
 */
package canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import textdrawer.TextDrawer;
import textsticker.TextSticker;

/** A text sticker draws its drawer's text in the drawer's colour, with the chosen shadow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTextStickerTest {

    /**
     * Returns {red, dark}. The red test runs first, so an opaque red pixel is never also counted
     * as dark. Faint or half-blended edge pixels, with alpha of 40 or less or a mid-range red,
     * fall into neither count.
     */
    private static int[] count(Bitmap b) {
        int red = 0;
        int dark = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Color.alpha(p) > 200 && Color.red(p) > 200 && Color.green(p) < 60) {
                    red++;
                } else if (Color.alpha(p) > 40 && Color.red(p) < 60) {
                    dark++;
                }
            }
        }
        return new int[]{red, dark};
    }

    @Test
    public void drawsTheTextColourAndShadowAndFollowsEdits() {
        TextDrawer drawer = new TextDrawer(RuntimeEnvironment.getApplication(), "Hello");
        drawer.setTextColor(Color.RED);
        drawer.setShadowType(TextDrawer.ShadowType.BOTTOM);
        TextSticker sticker = new TextSticker(RuntimeEnvironment.getApplication(), drawer, 360);
        int[] withShadow = count(sticker.getBitmap());
        assertTrue(withShadow[0] > 50);
        assertTrue(withShadow[1] > 20);
        // The width is kept from the first render so that growth can be checked after the edits.
        int width = sticker.getWidth();

        drawer.setShadowType(TextDrawer.ShadowType.NONE);
        drawer.setText("Hello\nHello world");
        // refresh() is called after the drawer is edited, and the counts are then taken from the
        // new bitmap.
        sticker.refresh();
        int[] plain = count(sticker.getBitmap());
        // With no shadow, no dark pixels may remain. The added, longer line must give more red
        // pixels, a wider sticker and a height above two font spacings.
        assertEquals(0, plain[1]);
        assertTrue(plain[0] > withShadow[0]);
        assertTrue(sticker.getWidth() > width);
        assertTrue(sticker.getHeight() > drawer.getPaint().getFontSpacing() * 2);
    }
}
