/*
 * Base for banner lists served by position through ItemProvider: subclasses fill the protected
 * banners list in loadBanners, and their constructors set width, height and enabled.
 */
package app.background;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import model.ListEntry;

import provider.ItemProvider;

public abstract class BannerList implements ItemProvider {
    protected List<ListEntry> banners = new ArrayList<>();

    protected int height;
    protected int width;
    protected boolean enabled;


    public BannerList(Context context) {
        // Runs before any subclass constructor body or field initializer, so loadBanners must not
        // rely on subclass fields assigned there.
        loadBanners(context);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public ListEntry getItem(int pageIdx) {
        // Throws IndexOutOfBoundsException for indices outside 0 to getCount() - 1.
        return banners.get(pageIdx);
    }

    abstract void loadBanners(Context context);

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getCount() {
        return banners.size();
    }
}
