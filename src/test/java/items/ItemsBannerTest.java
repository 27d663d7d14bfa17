/*
 * Checks two banner lists. HomeBannerList holds the home strip's items, each carrying a column and
 * row count and a bitmap. CategoryBannerList lists a category's stickers from assets, named by
 * their asset path. For DIY it lists PNG files from a folder named after the app under external
 * storage. The DIY test writes a file there before building the list, so the list's count and
 * names come from the directory contents at that point.
 */
package items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.welvenex.eidstorymaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.background.HomeBannerList;
import app.background.SizedBannerItem;
import app.banner.source.CategoryBannerList;
import category.BannerCategory;
import model.AssetItem;

/** Banner and sticker lists read their files from the paths they build. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsBannerTest {

    @Test
    public void homeStripItemsShowTheirImageAndCarryPhotoCountAndTemplate() {
        // Six items; item 3 is a SizedBannerItem with 4 columns, 8 rows and a decodable bitmap.
        HomeBannerList list = new HomeBannerList(RuntimeEnvironment.getApplication());
        assertEquals(6, list.getCount());
        SizedBannerItem item = (SizedBannerItem) list.getItem(3);
        assertEquals(4, item.getColumns());
        assertEquals(8, item.getRows());
        assertNotNull(item.getBitmap());
    }

    @Test
    public void categoryListsItsAssetStickersAndTheDiyFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SNAP holds three stickers, each named by its full asset path.
        CategoryBannerList snap = new CategoryBannerList(app, BannerCategory.SNAP);
        assertEquals(3, snap.getCount());
        AssetItem first = snap.getItem(0);
        assertEquals("sticker/snap/sticker_01.png", first.getName());
        assertNotNull(first.getBitmap());

        // mkdirs makes sure the folder exists on a fresh emulated storage before the file is
        // written.
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        dir.mkdirs();
        Bitmap cut = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "diy_1.png"))) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The list is built after the write, so it holds exactly that file. The name is the bare
        // file name, unlike asset entries, and the width of 10 shows the written file is what
        // decodes.
        CategoryBannerList diy = new CategoryBannerList(app, BannerCategory.DIY);
        assertEquals(1, diy.getCount());
        assertEquals("diy_1.png", diy.getItem(0).getName());
        assertEquals(10, diy.getItem(0).getBitmap().getWidth());
    }
}
