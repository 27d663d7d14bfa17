/*
 * Supplies six fixed home-screen banners, each an asset image paired with a column count and a row
 * count. Both dimensions are 125 dp converted to pixels, and the list is marked disabled.
 */
package app.background;

import android.content.Context;

import model.AssetItem.AssetType;
import model.ListEntry;

import app.util.ScreenUtils;

public class HomeBannerList extends BannerList {

    public HomeBannerList(Context context) {
        // The super constructor has already filled banners by the time width, height and enabled
        // are assigned.
        super(context);
        width = ScreenUtils.dpToPx(context,
                125.0F);
        height = ScreenUtils.dpToPx(context,
                125.0F);
        enabled = false;
    }


    /**
     * Only the image is set as an asset; unlike RandomBannerList's banners, no icon type is given.
     */
    private ListEntry createBanner(Context context, String title,
                                   String resource, int columns, int rows) {
        SizedBannerItem item = new SizedBannerItem();
        item.setContext(context);
        item.setImageType(AssetType.ASSERT);
        item.setImageFileName(resource);
        item.setName(title);
        item.setColumns(columns);
        item.setRows(rows);
        return item;
    }

    @Override
    void loadBanners(Context context) {
        // Column and row values are stored exactly as given, e.g. l_3 has 3 columns and 0 rows;
        // nothing here checks them.
        banners.add(createBanner(context, "l_1",
                "home/banner/img_01.png", 1, 5));
        banners.add(createBanner(context, "l_2",
                "home/banner/img_02.png", 2, 3));
        banners.add(createBanner(context, "l_3",
                "home/banner/img_03.png", 3, 0));
        banners.add(createBanner(context, "l_4",
                "home/banner/img_04.png", 4, 8));
        banners.add(createBanner(context, "l_5",
                "home/banner/img_05.png", 5, 4));
        banners.add(createBanner(context, "l_6",
                "home/banner/img_06.png", 5, 1));
    }
}
