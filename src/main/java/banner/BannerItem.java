/*
 * A ListEntry that also carries the sticker category it opens. The category is set after
 * construction and is null until setCategory is called.
 */
package banner;

import category.BannerCategory;
import model.ListEntry;

/**
 * A sticker-category banner: the image is the banner, the category is what it opens.
 */
public class BannerItem extends ListEntry {

    private BannerCategory category;

    public void setCategory(BannerCategory category) {
        this.category = category;
    }

    public BannerCategory getCategory() {
        return category;
    }
}
