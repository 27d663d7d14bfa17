/*
 * Robolectric tests of the sticker menu's DIY cut-out flow. The menu starts a gallery pick and
 * hands the picked photo to the cut-out activity. A cut that returns result code 4097 is passed on
 * through StickerCache's pendingKeys and stickerMap and written as a "diy_" file in an app-named
 * folder on external storage. The first test follows one cut through the menu's 4098 result,
 * reopens the DIY grid to find it listed, and deletes it in the grid's delete mode. The second
 * test cuts with a shape chosen from the slide-in panel. emptyHandOver resets the static cache
 * after each test.
 */
package textcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static textcut.TextcutTestSupport.clear;
import static textcut.TextcutTestSupport.diamond;
import static textcut.TextcutTestSupport.opaque;
import static textcut.TextcutTestSupport.stroke;
import static textcut.TextcutTestSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.cutoutlayout.widget.CutoutLayout;
import com.welvenex.eidstorymaker.R;
import com.welvenex.newsticker.activity.CutoutActivity;
import com.welvenex.newsticker.activity.StickerMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import category.BannerCategory;
import sticker.StickerItem;
import stickerstore.StickerCache;

/** The sticker menu's DIY cut-out screen: a cut saved there is a DIY sticker until deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextcutDiyCutoutTest {

    private Application app;
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Written before every test, so both tests cut the same red and blue photo.
        photo = Uri.fromFile(TextcutTestSupport.writePhoto(new File(app.getCacheDir(), "photo.png")));
    }

    /** The editor that asked takes the hand-over and empties it; here nobody does. */
    @After
    public void emptyHandOver() {
        StickerCache.pendingKeys = null;
        StickerCache.stickerMap = null;
    }

    private CutoutActivity openCutout(Intent intent) throws Exception {
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        CutoutLayout layout = activity.findViewById(R.id.layout_cutout);
        ImageView image = activity.findViewById(R.id.img_edit);
        waitFor(() -> image.getDrawable() != null);
        TextcutTestSupport.idle(400);
        // The shown image must be smaller than the layout on at least one axis, meaning it is
        // fitted inside with a margin.
        assertTrue(layout.imageWidth < layout.getWidth() || layout.imageHeight < layout.getHeight());
        return activity;
    }

    private StickerMenuActivity openDiy() {
        // The DIY category is passed as a serializable extra.
        Intent menu = new Intent(app, StickerMenuActivity.class).putExtra("StickerTypeEnum", BannerCategory.DIY);
        return Robolectric.buildActivity(StickerMenuActivity.class, menu).setup().get();
    }

    private StickerItem cut(CutoutActivity activity) throws Exception {
        activity.findViewById(R.id.btn_cutout).performClick();
        waitFor(activity::isFinishing);
        // Exactly one key must be pending, and the returned item is the stickerMap entry for that
        // key.
        assertEquals(4097, shadowOf(activity).getResultCode());
        assertEquals(1, StickerCache.pendingKeys.size());
        return StickerCache.stickerMap.get(StickerCache.pendingKeys.get(0));
    }

    @Test
    public void aDrawnCutAddedFromTheMenuIsADiyStickerUntilDeleted() throws Exception {
        StickerMenuActivity picker = openDiy();
        picker.findViewById(R.id.btn_add_diy).performClick();
        // The add button must start a gallery pick for a result; receiveResult then returns the
        // photo as if it had been chosen.
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The menu then starts the cut-out for a result; Robolectric does not launch it, so the
        // test builds it from the captured intent.
        Intent started = shadowOf(picker).getNextStartedActivityForResult().intent;
        CutoutActivity activity = openCutout(started);
        stroke(activity.findViewById(R.id.cutout_view), diamond());
        StickerItem item = cut(activity);
        // Handing the cut-out's 4097 result back to the menu makes it finish with 4098.
        shadowOf(picker).receiveResult(started, 4097, shadowOf(activity).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(4098, shadowOf(picker).getResultCode());

        File file = new File(item.getImageFileName());
        assertTrue(file.getName().startsWith("diy_"));
        // The saved file sits directly in the app-named folder on external storage, which is where
        // the DIY grid reads from.
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)), file.getParentFile());
        Bitmap png = item.getBitmap();
        // The cut is trimmed to the diamond, about 100 x 75, with two opposite corners
        // transparent.
        assertEquals(100, png.getWidth(), 3);
        assertEquals(75, png.getHeight(), 3);
        assertTrue(clear(png, 2, 2));
        assertTrue(clear(png, png.getWidth() - 3, png.getHeight() - 3));
        assertTrue(opaque(png, png.getWidth() / 4, png.getHeight() / 2, Color.RED));
        assertTrue(opaque(png, png.getWidth() * 3 / 4, png.getHeight() / 2, Color.BLUE));

        // A new menu instance reads the folder again, so a count of 1 shows the file was written
        // to storage.
        picker = openDiy();
        GridView grid = picker.findViewById(R.id.sticker_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(item.getName(), ((StickerItem) grid.getAdapter().getItem(0)).getName());

        picker.findViewById(R.id.btn_delete).performClick();
        // Lets the grid redraw its cells in delete mode before a cell is used.
        TextcutTestSupport.idle(100);
        ViewGroup cell = (ViewGroup) grid.getChildAt(0);
        // Child 2 of the first cell is its delete control; clicking it removes both the file and
        // the grid entry.
        cell.getChildAt(2).performClick();
        assertFalse(file.exists());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void aShapeFromThePanelCutsTheMaskedPixels() throws Exception {
        CutoutActivity activity = openCutout(new Intent(app, CutoutActivity.class).putExtra("uri", photo.toString()));
        // back to drawing before the panel has slid in
        activity.findViewById(R.id.btn_shape).performClick();
        activity.findViewById(R.id.btn_draw).performClick();
        TextcutTestSupport.idle(300);
        // Opened a second time and left to slide in fully before a shape is chosen.
        activity.findViewById(R.id.btn_shape).performClick();
        TextcutTestSupport.idle(300);
        CutoutLayout layout = activity.findViewById(R.id.layout_cutout);
        // The shape panel is the layout's last child, and its first child is the shape list.
        RecyclerView shapes = (RecyclerView) ((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(0);
        // Position 1 chooses a shape other than the default.
        shapes.findViewHolderForAdapterPosition(1).itemView.performClick();
        StickerItem item = cut(activity);

        Bitmap png = item.getBitmap();
        int w = png.getWidth();
        int h = png.getHeight();
        assertEquals(90, w, 3);
        // A point 5% in from the corner lies outside the shape and must be transparent.
        assertTrue(clear(png, w / 20, h / 20));
        assertTrue(opaque(png, w / 4, h / 2, Color.RED));
        assertTrue(opaque(png, w * 3 / 4, h / 2, Color.BLUE));
    }
}
