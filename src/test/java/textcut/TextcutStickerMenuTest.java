/*
 * Robolectric tests of the sticker menu's selection limit and hand-over. Nineteen generated DIY
 * PNGs are picked, and the drawer is opened to switch to the SNAP asset category. Picking then
 * continues until the limit of 20 refuses further picks with a toast. Pressing the selected button
 * finishes with result code 4098 and returns the last category and its drawer row, while
 * StickerCache holds 20 keys whose bitmaps all load. settle drives the drawer animation by drawing
 * the decor view again and again. The second test opens the menu with no category and expects an
 * empty grid.
 */
package textcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.newsticker.activity.StickerMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import banner.BannerItem;
import category.BannerCategory;
import stickerstore.StickerCache;

/** The sticker menu lists a category, takes at most 20 picks and hands them over in StickerCache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextcutStickerMenuTest {

    /** The editor that asked takes the hand-over and empties it; here nobody does. */
    @After
    public void emptyHandOver() {
        StickerCache.pendingKeys = null;
        StickerCache.stickerMap = null;
    }

    /** Lets the drawer's slide run: its animation steps on each drawing pass. */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because Bitmap.createBitmap throws for a zero
        // width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 150 rounds of 16 ms, about 2.4 s, each followed by a full draw that advances the
        // drawer's slide.
        for (int i = 0; i < 150; i++) {
            TextcutTestSupport.idle(16);
            root.draw(canvas);
        }
    }

    @Test
    public void picksUpToTwentyAcrossCategoriesAndReturnsThemThroughTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File diy = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        diy.mkdirs();
        Bitmap dot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Nineteen files, one short of the limit.
        for (int i = 0; i < 19; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(diy, "diy_" + i + ".png"))) {
                dot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Intent intent = new Intent(app, StickerMenuActivity.class)
                .putExtra("StickerTypeEnum", BannerCategory.DIY).putExtra("stickerIndex", 0);
        StickerMenuActivity menu = Robolectric.buildActivity(StickerMenuActivity.class, intent).setup().get();
        settle(menu);
        GridView grid = menu.findViewById(R.id.sticker_grid);
        assertEquals(19, grid.getAdapter().getCount());
        for (int i = 0; i < 19; i++) {
            // Each position is passed as both position and id, with no clicked view.
            grid.performItemClick(null, i, i);
        }
        // Clicking position 18 again unpicks it, leaving 18 picks; the assertions below confirm
        // this, since snap[0] and snap[1] then bring the count to 20 and the remaining SNAP picks
        // are refused.
        grid.performItemClick(null, 18, 18);

        menu.findViewById(R.id.btn_open_menu).performClick();
        settle(menu);
        assertTrue(((DrawerLayout) menu.findViewById(R.id.contentDrawer)).isDrawerOpen(GravityCompat.START));
        RecyclerView categories = menu.findViewById(R.id.menu_list);
        int snapRow = 0;
        // Scans the drawer rows by their BannerItem tag; findViewHolderForAdapterPosition returns
        // null for rows not laid out, so the SNAP row must already be on screen.
        while (((BannerItem) categories.findViewHolderForAdapterPosition(snapRow).itemView.getTag()).getCategory() != BannerCategory.SNAP) {
            snapRow++;
        }
        categories.findViewHolderForAdapterPosition(snapRow).itemView.performClick();
        settle(menu);
        String[] snap = app.getAssets().list(BannerCategory.SNAP.getAssetFolder());
        // The SNAP grid lists one item per file in that category's asset folder.
        assertEquals(snap.length, grid.getAdapter().getCount());
        for (int i = 0; i < snap.length; i++) {
            grid.performItemClick(null, i, i);
        }
        TextView count = menu.findViewById(R.id.txt_selected_number);
        assertEquals("20", count.getText().toString());
        assertEquals(app.getString(R.string.sticker_dialog_choose), ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.btn_selected).performClick();
        assertEquals(4098, shadowOf(menu).getResultCode());
        Intent result = shadowOf(menu).getResultIntent();
        assertSame(BannerCategory.SNAP, result.getSerializableExtra("StickerTypeEnum"));
        // stickerIndex reports the drawer row of the category shown last.
        assertEquals(snapRow, result.getIntExtra("stickerIndex", -1));
        assertEquals(20, StickerCache.pendingKeys.size());
        // Key 19, the twentieth, is the last accepted pick, snap[1], named by its asset path.
        assertEquals("sticker/snap/" + snap[1], StickerCache.pendingKeys.get(19));
        for (String key : StickerCache.pendingKeys) {
            assertNotNull(StickerCache.stickerMap.get(key).getBitmap());
        }
    }

    @Test
    public void withNoCategoryTheFirstVisitPeekLeavesAnEmptyGrid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerMenuActivity.class);
        StickerMenuActivity menu = Robolectric.buildActivity(StickerMenuActivity.class, intent).setup().get();
        settle(menu);
        // Two settle rounds, about 4.8 s, let the first-visit peek finish before the grid is read.
        settle(menu);
        assertEquals(0, ((GridView) menu.findViewById(R.id.sticker_grid)).getAdapter().getCount());
    }
}
