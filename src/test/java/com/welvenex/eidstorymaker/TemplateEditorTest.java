/*
 * Exercises each job of the editor's main bar from start to finish. Every test opens the editor
 * through TemplateEditorSupport over four fresh phone photos, taps bar buttons and list items as a
 * user would, then checks the collage's state and what it draws or saves. The helpers find a view
 * by type inside a subtree, read a template strip cell's selection mask and pull the current
 * background bitmap. Colour checks use a tolerance against COLORS because the photos pass through
 * JPEG. phonePhotos builds the support before each test and tearDown closes it after.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.TemplateEditorSupport.COLORS;
import static com.welvenex.eidstorymaker.TemplateEditorSupport.settle;
import static com.welvenex.eidstorymaker.TemplateEditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.activity.TemplateCollageActivity;
import com.welvenex.eidstorymaker.view.CollageOperationView;
import com.welvenex.lib.instatextview.edit.TextFixedView;
import com.welvenex.lib.sticker.view.MyStickerCanvasView;
import com.welvenex.newsticker.activity.StickerMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.background.BackgroundRegistry;
import app.background.BackgroundType;
import app.background.CollageItem;
import app.background.FilterRepository;
import app.background2.CollageIconView;
import app.background2.FilterBarView;
import app.background2.SinglePicBar;
import app.canvas.LayoutImageView;
import app.layout.builder.PuzzleLayout;
import filter.FilterItem;
import gpu.GpuFilterType;
import instatext.InstaTextView;
import textsticker.TextSticker;

/** The template editor's main-bar jobs, reached from Home as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorTest {

    /**
     * Rebuilt before every test, so each test starts with a new store and new photos.
     */
    private TemplateEditorSupport user;

    @Before
    public void phonePhotos() throws Exception {
        user = new TemplateEditorSupport();
    }

    @After
    public void tearDown() {
        user.close();
    }

    /**
     * Depth-first, pre-order search: the root is checked before its children, and the first match
     * in child order wins. It returns null when nothing matches, which the tests use to assert
     * that a panel has gone.
     */
    private static <T extends View> T find(View root, Class<T> type) {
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

    private static CollageIconView stripCell(RecyclerView strip, int position) {
        // Scrolls to the item and runs the looper so its view holder exists, since
        // findViewHolderForAdapterPosition returns null for items not laid out.
        strip.scrollToPosition(position);
        TemplateEditorSupport.idle();
        return find(strip.findViewHolderForAdapterPosition(position).itemView, CollageIconView.class);
    }

    private static boolean selected(CollageIconView cell) {
        // A strip cell counts as selected when its mask view is visible.
        return cell.findViewById(R.id.selected_mask).getVisibility() == View.VISIBLE;
    }

    private Bitmap background() {
        ImageView bg = user.collage().findViewById(R.id.bg_image);
        // The cast holds only while the background view shows a BitmapDrawable.
        return ((BitmapDrawable) bg.getDrawable()).getBitmap();
    }

    @Test
    public void layoutStripOpensTheChosenTemplateAndTheTemplateStripSwitchesIt() throws Exception {
        // Home's second layout is two photos in template 3.
        user.openFromLayoutStrip(1, 2);
        RecyclerView strip = user.editor.findViewById(R.id.icon_list_view);
        // Home's layout item 1 must open with template position 3 marked in the editor's strip.
        assertTrue(selected(stripCell(strip, 3)));
        PuzzleLayout chosen = user.collage().getPuzzle();
        user.assertPhotosInOrder(2);

        // Another bar hides the strip; the layout button brings it back.
        user.tap(R.id.btn_filter);
        assertEquals(View.GONE, strip.getVisibility());
        user.tap(R.id.btn_template);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ((View) stripCell(strip, 0).getParent()).performClick();
        settle();
        // Switching templates rebuilds the puzzle and reloads the photos, so the test waits for
        // every cell to hold a bitmap before checking.
        waitFor(() -> TemplateEditorSupport.cellsFilled(user.collage()));
        assertTrue(selected(stripCell(strip, 0)));
        assertFalse(selected(stripCell(strip, 3)));
        // A different puzzle object that still shows the same two photos in order proves the
        // switch kept the picks.
        assertNotEquals(chosen, user.collage().getPuzzle());
        user.assertPhotosInOrder(2);
    }

    @Test
    public void adjustRoundsTheCornersAndPadsTheCells() throws Exception {
        user.openFromCollageCard(2);
        user.tap(R.id.btn_adjust);
        user.drag(user.editor.findViewById(R.id.adjust_seek_bar_round), 0.5f);
        // Half of the round bar gives a round of about 0.25, within 0.02 to cover where the thumb
        // lands.
        assertEquals(0.25f, user.collage().getLayoutRound(), 0.02f);
        LayoutImageView cell = user.cells().get(0);
        Bitmap drawn = TemplateEditorSupport.draw(cell);
        // With rounded corners, the drawn cell's corner pixel is fully transparent while its
        // middle still shows the first photo.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(1, 1));
        TemplateEditorSupport.assertNear("centre", COLORS[0], drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        RectF before = new RectF();
        cell.getLayoutRect(before);
        user.drag(user.editor.findViewById(R.id.adjust_seek_bar_padding), 0.8f);
        // 80% of the padding bar gives a padding of about 40.
        assertEquals(40f, user.collage().getPaddingLayout(), 1f);
        RectF padded = new RectF();
        // The check below takes the padding before the drag as 10. For a cell 500 wide before, the
        // padded width must be under 500 - 60 + 1 = 441.
        cell.getLayoutRect(padded);
        // 30 more on each side, and the whole collage drawn in from its edges.
        assertTrue(padded.width() < before.width() - 2 * (40 - 10) + 1);

        CheckBox padding = user.editor.findViewById(R.id.adjust_padding_switch);
        // Padding is on after the drag, so the first click turns it off.
        assertTrue(padding.isChecked());
        padding.performClick();
        RectF none = new RectF();
        cell.getLayoutRect(none);
        // With padding off, each side gains back the 40, so the cell is 80 wider than when padded,
        // within 2.
        assertEquals(padded.width() + 2 * 40, none.width(), 2);
        // Saved with padding off, the cell keeps its on-screen edge.
        Bitmap saved = user.collage().getResultBitmap();
        // Maps a point 3 px inside the cell's left edge from view coordinates into the saved
        // bitmap, scaling by the saved width over the collage view's width. For example, left 0 in
        // a 1080-wide view saved 2160 wide samples x = 6.
        int edge = (int) ((none.left + 3) * saved.getWidth() / user.collage().findViewById(R.id.collage_view).getWidth());
        TemplateEditorSupport.assertNear("edge", COLORS[0], saved.getPixel(edge, saved.getHeight() / 2));
        padding.performClick();
        cell.getLayoutRect(none);
        // Clicking again restores the padded width.
        assertEquals(padded.width(), none.width(), 2);
    }

    @Test
    public void backgroundTakesAColourAnImageATileAndABlurredPhoto() throws Exception {
        user.openFromCollageCard(2);
        // The registry supplies the item behind each list position, so each check compares the
        // background with that item's own bitmap.
        BackgroundRegistry registry = BackgroundRegistry.getInstance(user.editor);
        // btn_blur is tapped first to reach the bar holding the background buttons; btn_back_menu
        // returns to it between kinds.
        user.tap(R.id.btn_blur);

        user.tap(R.id.btn_color_bg);
        user.tapListItem(2);
        // Colour position 2 must produce exactly the registry item's pixels, and its corner must
        // equal the parsed colour.
        CollageItem colour = (CollageItem) registry.getItemOf(2, BackgroundType.COLOR);
        assertTrue(colour.getBitmap().sameAs(background()));
        assertEquals(Color.parseColor("#4285f4"), background().getPixel(0, 0));

        user.tap(R.id.btn_back_menu);
        user.tap(R.id.btn_texture_bg);
        user.tapListItem(1);
        assertTrue(((CollageItem) registry.getItemOf(1, BackgroundType.TEXTURE)).getBitmap().sameAs(background()));

        user.tap(R.id.btn_back_menu);
        user.tap(R.id.btn_tile_bg);
        user.tapListItem(0);
        assertTrue(((CollageItem) registry.getItemOf(0, BackgroundType.TILE)).getBitmap().sameAs(background()));

        user.tap(R.id.btn_back_menu);
        user.tap(R.id.btn_blur_bg);
        user.tapListItem(1);
        // The blurred background is built off the main thread, so the test waits until a bitmap
        // 400 wide is in place.
        waitFor(() -> background().getWidth() == 400);
        // The second photo, blurred, under a 20% white wash.
        int pixel = background().getPixel(200, 200);
        int blue = COLORS[1];
        // A 20% white wash moves each channel a fifth of the way to 255. For COLORS[1], blue 224
        // becomes 224 + 31/5 = 230 and red 32 becomes 32 + 223/5 = 76, each within 6.
        assertEquals(Color.blue(blue) + (255 - Color.blue(blue)) / 5, Color.blue(pixel), 6);
        assertEquals(Color.red(blue) + (255 - Color.red(blue)) / 5, Color.red(pixel), 6);
        // No dialog may still be showing once the blurred background is in.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void filterAppliesToEveryCellInTurnAndDismissesItsDialog() throws Exception {
        user.openFromCollageCard(3);
        user.tap(R.id.btn_filter);
        FilterBarView bar = find(user.editor.findViewById(R.id.secondary_menu), FilterBarView.class);
        assertNotNull(bar);
        // Position 3 is checked to carry a real filter first, so a NOFILTER item cannot make the
        // test pass without filtering anything.
        int index = 3;
        GpuFilterType type = ((FilterItem) FilterRepository.getInstance(user.editor).getItem(index)).getFilterType();
        assertNotEquals(GpuFilterType.NOFILTER, type);
        user.tapListItem(index);
        // Applying the filter opens a dialog while it works; the cells are read only after it
        // closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        waitFor(() -> !dialog.isShowing());
        List<LayoutImageView> cells = user.cells();
        for (int i = 0; i < cells.size(); i++) {
            assertEquals("cell " + i, type, cells.get(i).getGpuFilterType());
            // Each cell's bitmap must differ from its photo's colour, showing that the pixels were
            // filtered and not just the type recorded.
            assertNotEquals("cell " + i, COLORS[i], TemplateEditorSupport.centerColor(cells.get(i)));
        }
    }

    @Test
    public void shadowTogglesTheShadow() throws Exception {
        user.openFromCollageCard(2);
        CollageOperationView collage = user.collage();
        View shadow = collage.findViewById(R.id.shadow_view);
        // Starts from whatever state the collage begins in. One tap must flip the flag, the
        // button's selected state and the shadow view's visibility together, and a second tap must
        // restore them.
        boolean was = collage.isShadowEnabled();
        user.tap(R.id.btn_shadow);
        assertEquals(!was, collage.isShadowEnabled());
        assertEquals(!was, user.editor.findViewById(R.id.btn_shadow).isSelected());
        assertEquals(!was, shadow.getVisibility() == View.VISIBLE);
        user.tap(R.id.btn_shadow);
        assertEquals(was, collage.isShadowEnabled());
        assertEquals(was, shadow.getVisibility() == View.VISIBLE);
    }

    @Test
    public void stickerMenuReturnsThePickedStickersOntoTheCanvas() throws Exception {
        user.openFromCollageCard(2);
        user.tap(R.id.btn_sticker);
        // The sticker button starts StickerMenuActivity for a result; the menu is then built from
        // that same intent.
        ShadowActivity.IntentForResult request = shadowOf(user.editor).getNextStartedActivityForResult();
        assertEquals(StickerMenuActivity.class.getName(), request.intent.getComponent().getClassName());
        StickerMenuActivity menu = Robolectric.buildActivity(StickerMenuActivity.class, request.intent).setup().get();
        // Two seconds of looper time let the sticker grid fill.
        TemplateEditorSupport.idleFor(2000);
        GridView grid = menu.findViewById(R.id.sticker_grid);
        assertTrue(grid.getAdapter().getCount() >= 2);
        // Items are clicked with no view and with the position as id, picking the first two
        // stickers.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        menu.findViewById(R.id.btn_selected).performClick();
        assertTrue(menu.isFinishing());
        // The menu's result code and intent are handed back to the editor as the system would
        // deliver them.
        shadowOf(user.editor).receiveResult(request.intent, shadowOf(menu).getResultCode(),
                shadowOf(menu).getResultIntent());
        settle();
        assertEquals(2, user.collage().getStickerCount());
        assertEquals(View.VISIBLE, user.collage().getSurfaceView().getVisibility());
    }

    @Test
    public void fontAddsATextSticker() throws Exception {
        user.openFromCollageCard(2);
        user.tap(R.id.btn_font);
        // The text editor appears as a view inside root_layout, not as a new activity; finishing
        // must remove it and leave one text sticker.
        InstaTextView editor = find(user.editor.findViewById(R.id.root_layout), InstaTextView.class);
        assertNotNull(editor);
        TextFixedView text = editor.findViewById(R.id.editText1);
        text.setText("Eid");
        editor.findViewById(R.id.bottom_finish).performClick();
        settle();
        assertNull(find(user.editor.findViewById(R.id.root_layout), InstaTextView.class));
        CollageOperationView collage = user.collage();
        assertEquals(1, collage.getStickerCount());
        // Reads the first sticker through the canvas view to show that it carries the typed text.
        TextSticker sticker = (TextSticker) ((MyStickerCanvasView) collage.getSurfaceView()).getStickers().get(0).getSticker();
        assertEquals("Eid", sticker.getTextDrawer().getText());
        assertEquals(View.VISIBLE, collage.getSurfaceView().getVisibility());
    }

    @Test
    public void backLeavesSingleModeThenTheTextEditorThenTheScreen() throws Exception {
        // Back unwinds one level at a time: single-picture mode from tapping a cell, then the text
        // editor, and only the third back finishes the screen.
        TemplateCollageActivity editor = user.openFromCollageCard(2);
        user.tapCell(0);
        // Tapping a cell must put a SinglePicBar into toor_layout.
        assertNotNull(find(editor.findViewById(R.id.toor_layout), SinglePicBar.class));
        user.back();
        assertNull(find(editor.findViewById(R.id.toor_layout), SinglePicBar.class));
        assertFalse(editor.isFinishing());

        user.tap(R.id.btn_font);
        assertNotNull(find(editor.findViewById(R.id.root_layout), InstaTextView.class));
        user.back();
        assertNull(find(editor.findViewById(R.id.root_layout), InstaTextView.class));
        assertFalse(editor.isFinishing());

        user.back();
        assertTrue(editor.isFinishing());
    }
}
