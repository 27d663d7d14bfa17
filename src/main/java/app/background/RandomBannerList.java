/*
 * Builds a pool of eighteen category banners from bundled images and exposes five distinct ones
 * chosen at random. They appear in whatever order the HashSet iterates their pool indices. The
 * choice is made once, inside loadBanners, which BannerList's constructor calls, so an instance
 * keeps its selection for its lifetime. Size is 160 by 100 dp in pixels and the list is enabled.
 */
package app.background;

import android.content.Context;

import banner.BannerItem;

import category.BannerCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import model.AssetItem.AssetType;
import model.ListEntry;

import app.util.ScreenUtils;

public class RandomBannerList extends BannerList {

    /**
     * Every candidate banner. It has no initializer because loadBanners runs from the super
     * constructor before field initializers execute, and an initializer would then replace the
     * filled pool with an empty list.
     */
    private List<ListEntry> bannerPool;
    /**
     * Follows the same rule as bannerPool. Its length of 5 must match the set size produced by
     * pickRandomIndices.
     */
    private int[] selectedIndices;

    public RandomBannerList(Context context) {
        super(context);
        width = ScreenUtils.dpToPx(context,
                160.0F);
        height = ScreenUtils.dpToPx(context,
                100.0F);
        enabled = true;
    }


    @Override
    void loadBanners(Context context) {
        selectedIndices = new int[5];
        bannerPool = new ArrayList<>();

        bannerPool.add(createBanner(context, "banner_14",
                "banner/img_snap.jpg", BannerCategory.SNAP));
        bannerPool.add(createBanner(context, "banner_17",
                "banner/img_chrismas.jpg", BannerCategory.CHRISTMAS));
        bannerPool.add(createBanner(context, "banner_18",
                "banner/img_newyear.jpg", BannerCategory.NEWYEAR));

        bannerPool.add(createBanner(context, "banner_5",
                "banner/img_emoji.jpg", BannerCategory.EMOJI));
        bannerPool.add(createBanner(context, "banner_3",
                "banner/img_cute.jpg", BannerCategory.CUTE));
        bannerPool.add(createBanner(context, "banner_6",
                "banner/img_fresh.jpg", BannerCategory.FRESH));
        bannerPool.add(createBanner(context, "banner_9",
                "banner/img_golden.jpg", BannerCategory.GOLDEN));
        bannerPool.add(createBanner(context, "banner_7",
                "banner/img_giddy.jpg", BannerCategory.GIDDY));
        bannerPool.add(createBanner(context, "banner_13",
                "banner/img_queen.jpg", BannerCategory.QUEEN));
        bannerPool.add(createBanner(context, "banner_15",
                "banner/img_sticky.jpg", BannerCategory.STICKY));
        bannerPool.add(createBanner(context, "banner_16",
                "banner/img_summer.jpg", BannerCategory.SUMMER));
        bannerPool.add(createBanner(context, "banner_4",
                "banner/img_decorate.jpg", BannerCategory.DECORATE));
        // Titles need not be unique here: this entry shares banner_18 with the new-year banner.
        bannerPool.add(createBanner(context, "banner_18",
                "banner/img_writing.jpg", BannerCategory.WRITTING));
        bannerPool.add(createBanner(context, "banner_2",
                "banner/img_cartoon.jpg", BannerCategory.CARTOON));
        bannerPool.add(createBanner(context, "banner_1",
                "banner/img_amoji.jpg", BannerCategory.AMOJI));
        bannerPool.add(createBanner(context, "banner_12",
                "banner/img_pixel.jpg", BannerCategory.PIXEL));
        bannerPool.add(createBanner(context, "banner_20",
                "banner/img_text.jpg", BannerCategory.TEXT));
        bannerPool.add(createBanner(context, "banner_21",
                "banner/img_deer.jpg", BannerCategory.DEER));

        // Copies each chosen pool index into selectedIndices and adds that pool entry to banners,
        // so both line up by position; e.g. if the set yields 2 then 7, banners[0] is the new-year
        // banner and banners[1] the giddy one.
        int i = 0;
        Set<Integer> indices = pickRandomIndices();
        for (int idx : indices) {
            selectedIndices[i] = idx;
            banners.add(bannerPool.get(selectedIndices[i]));
            i++;
        }
    }

    /**
     * Both image and icon are marked as assets, but only the image file name is set.
     */
    protected BannerItem createBanner(Context context, String title,
                                      String resource, BannerCategory category) {
        BannerItem item = new BannerItem();
        item.setContext(context);
        item.setImageType(AssetType.ASSERT);
        item.setIconType(AssetType.ASSERT);
        item.setImageFileName(resource);
        item.setName(title);
        item.setCategory(category);
        return item;
    }

    /**
     * Draws indices in 0 to pool size - 1 from a fresh Random until five distinct values are
     * collected, redrawing duplicates; with fewer than five pool entries the loop could never
     * finish.
     */
    public Set<Integer> pickRandomIndices() {
        Random rand = new Random();
        Set<Integer> set = new HashSet<>();
        while (set.size() < 5) {
            set.add(rand.nextInt(bannerPool.size()));
        }
        return set;
    }
}
