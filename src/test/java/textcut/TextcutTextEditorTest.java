/*
 * Drives the Instatext editor under Robolectric with native graphics, so labels really render. The
 * first test styles a label through clicks and through taps at computed positions, then finishes
 * over a hidden sticker canvas. It checks the callbacks, the single TextSticker's TextDrawer and
 * the result bitmap's pixels, and then strips a boxed label's backdrop in a second editor. The
 * second test finishes a TextEditorView that sits in no layout.
 */
package textcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.lib.instatextview.edit.TextFixedView;
import com.welvenex.lib.instatextview.textview.ShadowSeekBar;
import com.welvenex.lib.instatextview.textview.TextureGalleryView;
import com.welvenex.lib.sticker.view.MyStickerCanvasView;
import com.welvenex.lib.sysbackground.widget.colorgallery.ColorGalleryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.editor.cursor.TextEditorView;
import instatext.InstaTextSetup;
import instatext.InstaTextView;
import palette.ColorPalette;
import textdrawer.TextDrawer;
import textdrawer.TextEffect;
import textsticker.TextSticker;

/** The text editor styles a new label and leaves it on the sticker canvas as a text sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextcutTextEditorTest {

    /**
     * Down and up share the down time t and land on the same point 50 ms apart, so the view reads
     * them as a short tap.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    @Test
    public void stylesANewLabelAndAddsItAsATextSticker() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        MyStickerCanvasView canvas = new MyStickerCanvasView(host, null);
        root.addView(canvas, new FrameLayout.LayoutParams(-1, -1));
        InstaTextSetup.init(host);
        // An array is used because the anonymous listener can only capture effectively final
        // locals; index 0 records applied and index 1 records cancelled.
        final boolean[] events = new boolean[2];
        InstaTextView editor = new InstaTextView(host.getApplicationContext());
        editor.setFinishEditTextCall(new InstaTextView.FinishEditTextListener() {
            @Override
            public void onTextApplied() {
                events[0] = true;
            }

            @Override
            public void onTextCancelled() {
                events[1] = true;
            }
        });
        root.addView(editor);
        editor.addDefaultText();
        editor.getShowTextView().setStickerCanvasView(canvas);
        // The canvas is hidden on purpose, so the later visibility check proves that finishing
        // shows it again.
        canvas.setVisibility(View.INVISIBLE);
        // Runs what setup posted to the main looper, so the views have their sizes before the
        // size-based taps below.
        TextcutTestSupport.idle(500);

        TextFixedView text = editor.findViewById(R.id.editText1);
        text.setText("Hi");

        editor.findViewById(R.id.bottom_typeface).performClick();
        ListView fonts = editor.findViewById(R.id.font_list_view);
        // The adapter builds the row for position 2 directly; clicking its font_name1 is what
        // later yields typeface index 2 and getTfList().get(2).
        View row = fonts.getAdapter().getView(2, null, fonts);
        row.findViewById(R.id.font_name1).performClick();

        editor.findViewById(R.id.bottom_color).performClick();
        TextcutTestSupport.idle(500);
        ColorGalleryView colors = editor.findViewById(R.id.text_color_gallery);
        // item is 10 dp in pixels. At density 1 the tap lands at x = 135, the middle of slot 13
        // when slots are item wide, which matches colour index 13.
        float item = 10 * host.getResources().getDisplayMetrics().density;
        tap(colors, 13 * item + item / 2, colors.getHeight() / 2f);
        TextureGalleryView textures = editor.findViewById(R.id.bg_texture_gallery);
        // Texture slots are taken as 3 items wide. At density 1, x = 60 + 15 = 75, the middle of
        // slot 2, which the drawer records as ColorPalette.colorCount + 2.
        tap(textures, 2 * 3 * item + 3 * item / 2, textures.getHeight() / 2f);
        TextcutTestSupport.idle(100);

        editor.findViewById(R.id.bottom_setting).performClick();
        editor.findViewById(R.id.alignment_right_fl).performClick();
        ShadowSeekBar shadow = editor.findViewById(R.id.shadow_seek_bar);
        TextcutTestSupport.idle(100);
        // r is taken as the thumb radius: half the bar height, capped at 10 dp. The tap sits 5/10
        // of the way along the track between the two radii, and the drawer is then expected to
        // hold ShadowType.BOTTOM.
        float r = Math.min(shadow.getHeight() / 2f, 10 * host.getResources().getDisplayMetrics().density);
        tap(shadow, r + 5 * (shadow.getWidth() - 2 * r) / 10f, shadow.getHeight() / 2f);

        editor.findViewById(R.id.bottom_finish).performClick();
        // The finish button is expected to fire both callbacks, not only onTextApplied.
        assertTrue(events[0]);
        assertTrue(events[1]);
        assertEquals(View.VISIBLE, canvas.getVisibility());
        assertEquals(1, canvas.getStickersCount());
        TextSticker sticker = (TextSticker) canvas.getStickers().get(0).getSticker();
        TextDrawer drawer = sticker.getTextDrawer();
        assertEquals("Hi", drawer.getText());
        assertEquals(2, drawer.getTypefaceIndex());
        assertSame(InstaTextView.getTfList().get(2), drawer.getTypeface());
        assertEquals(ColorPalette.getColor(13), drawer.getTextColor());
        assertEquals(13, drawer.getTextColorIndex());
        assertEquals(ColorPalette.colorCount + 2, drawer.getBgColorIndex());
        assertNotNull(drawer.getBackgroundEffect());
        assertSame(TextDrawer.TextAlign.RIGHT, drawer.getTextAlign());
        assertSame(TextDrawer.ShadowType.BOTTOM, drawer.getShadowType());

        Bitmap drawn = canvas.getResultBitmap();
        int label = 0;
        int backdrop = 0;
        // Each pixel counts at most once. A label pixel needs alpha over 200, red within 29 of
        // 0xe5 and green under 90. Any other pixel counts as backdrop only if its alpha is within
        // 15 of 0x80.
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                int p = drawn.getPixel(x, y);
                if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - 0xe5) < 30 && Color.green(p) < 90) {
                    label++;
                } else if (Math.abs(Color.alpha(p) - 0x80) < 16) {
                    backdrop++;
                }
            }
        }
        assertTrue(label > 50);
        assertTrue(backdrop > 200);

        // a label with a palette backdrop, opened in a fresh editor: the background button takes it off
        TextDrawer boxed = new TextDrawer(host, "Hi");
        // The index and the ColorDrawable both use palette entry 3, and the backdrop rectangle is
        // 30 by 20, centred on the origin.
        boxed.setBgColorIndex(3);
        boxed.setBackgroundEffect(new TextEffect.BackgroundEffect(boxed, new ColorDrawable(ColorPalette.getColor(3)), new Rect(-15, -10, 15, 10)));
        InstaTextView again = new InstaTextView(host.getApplicationContext());
        root.addView(again);
        again.editText(boxed);
        again.findViewById(R.id.bottom_color).performClick();
        TextcutTestSupport.idle(500);
        // The assertions read boxed itself, so the button must change the very drawer that was
        // passed to editText.
        again.findViewById(R.id.btn_bg_color).performClick();
        assertEquals(-1, boxed.getBgColorIndex());
        assertNull(boxed.getBackgroundEffect());
        // a second edit shows the tab icons again
        editor.addDefaultText();
        // The cast requires a BitmapDrawable in image_key, and its bitmap must be non-null.
        assertNotNull(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_key)).getDrawable()).getBitmap());
    }

    @Test
    public void finishWithNoHostLeavesTheEditor() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InstaTextSetup.init(host);
        // The editor is never added to a layout, so finishing runs with no host; the drawer must
        // still be released from editText1.
        TextEditorView editor = new TextEditorView(host);
        editor.startEditing(new TextDrawer(host, "Hi"));
        editor.findViewById(R.id.bottom_finish).performClick();
        assertEquals(null, ((TextFixedView) editor.findViewById(R.id.editText1)).getTextDrawer());
    }
}
