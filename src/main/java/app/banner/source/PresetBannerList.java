/*
 * Builds an ordered list of banner entries, one per sticker category, each pointing at an image in
 * the assets "banner" folder, and serves them by position through ItemProvider. The history banner
 * is added first only when requested and the history store holds at least one item, and the DIY
 * banner follows only when diy is true; the other categories are always added in the fixed order
 * written here. Each entry carries its BannerCategory, the same enum CategoryBannerList uses to
 * choose its item source. The list is built once in the constructor and never changed afterwards.
 */
package app.banner.source;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import model.AssetItem;
import model.ListEntry;
import provider.ItemProvider;
import banner.BannerItem;
import sticker.StickerItem;
import category.BannerCategory;
import stickerstore.HistoryStore;

public class PresetBannerList implements ItemProvider {
    private List<ListEntry> banners;
    /**
     * Positions shift with the flags: with history present and diy true, position 0 is history, 1
     * is DIY and 2 is the snap banner; with both off, the snap banner is at position 0.
     */
    public PresetBannerList(Context context,boolean diy,boolean withHistory){
        banners=new ArrayList<>();
        // A null or empty history list both count as no history, so the history banner is then
        // left out even when withHistory is true.
        List<StickerItem> stickers=HistoryStore.getInstance(context).getItems();
        if(withHistory && stickers!=null && stickers.size()>0){
            // The list is still empty here, so inserting at 0 puts history first, ahead of every
            // banner added below.
            banners.add(0,createBanner(context,"banner_history","banner/img_recent.jpg", BannerCategory.HISTORY));
        }
        if(diy)
            banners.add(createBanner(context,"banner_diy","banner/img_diy.jpg", BannerCategory.DIY));
        banners.add(createBanner(context,"banner_14","banner/img_snap.jpg",BannerCategory.SNAP));
        banners.add(createBanner(context,"banner17","banner/img_chrismas.jpg",BannerCategory.CHRISTMAS));
        banners.add(createBanner(context,"banner18","banner/img_newyear.jpg",BannerCategory.NEWYEAR));
        banners.add(createBanner(context,"banner_5","banner/img_emoji.jpg",BannerCategory.EMOJI));
        banners.add(createBanner(context,"banner_3","banner/img_cute.jpg",BannerCategory.CUTE));
        banners.add(createBanner(context,"banner_6","banner/img_fresh.jpg",BannerCategory.FRESH));
        banners.add(createBanner(context,"banner_13","banner/img_queen.jpg",BannerCategory.QUEEN));
        banners.add(createBanner(context,"banner_21","banner/img_text.jpg",BannerCategory.TEXT));
        banners.add(createBanner(context,"banner_20","banner/img_deer.jpg",BannerCategory.DEER));
        banners.add(createBanner(context,"banner_9","banner/img_golden.jpg",BannerCategory.GOLDEN));
        banners.add(createBanner(context,"banner_11","banner/img_makeup.jpg",BannerCategory.MAKEUP));
        banners.add(createBanner(context,"banner_7","banner/img_giddy.jpg",BannerCategory.GIDDY));
        banners.add(createBanner(context,"banner_15","banner/img_sticky.jpg",BannerCategory.STICKY));
        banners.add(createBanner(context,"banner_16","banner/img_summer.jpg",BannerCategory.SUMMER));
        banners.add(createBanner(context,"banner_4","banner/img_decorate.jpg",BannerCategory.DECORATE));
        banners.add(createBanner(context,"banner_19","banner/img_writing.jpg",BannerCategory.WRITTING));
        banners.add(createBanner(context,"banner_2","banner/img_cartoon.jpg",BannerCategory.CARTOON));
        banners.add(createBanner(context,"banner_1","banner/img_amoji.jpg",BannerCategory.AMOJI));
        banners.add(createBanner(context,"banner_12","banner/img_pixel.jpg",BannerCategory.PIXEL));
    }

    /**
     * Icon and image share one asset path with the ASSERT type, so a single picture serves as
     * both; name is the identifier string passed in, and category is what a caller reads back to
     * know which stickers to load.
     */
    private BannerItem createBanner(Context context,String name,String banner,BannerCategory category){
        BannerItem bannerItem=new BannerItem();
        bannerItem.setContext(context);
        AssetItem.AssetType type=AssetItem.AssetType.ASSERT;
        bannerItem.setImageType(type);
        bannerItem.setIconType(type);
        bannerItem.setImageFileName(banner);
        bannerItem.setIconFileName(banner);
        bannerItem.setName(name);
        bannerItem.setCategory(category);
        return bannerItem;
    }

    @Override
    public AssetItem getItem(int pos) {
        // Throws IndexOutOfBoundsException for pos outside 0 to getCount()-1.
        return banners.get(pos);
    }

    @Override
    public int getCount() {
        return banners.size();
    }
}
