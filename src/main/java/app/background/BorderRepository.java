/*
 * Lazily builds one shared, fixed catalogue of nine border assets and serves them by position
 * through ItemProvider. Each entry pairs an image under border/ with a colour. The first
 * getInstance call supplies the Context for every item, and later calls ignore their argument.
 */
package app.background;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import model.AssetItem;
import model.AssetItem.AssetType;

import provider.ItemProvider;

public class BorderRepository implements ItemProvider {

    private List<BorderItem> items = new ArrayList<>();
    private static BorderRepository instance;

    private BorderRepository(Context context) {

        // The "none" entry sits at index 0 with colour 0, which as an ARGB int is fully
        // transparent black.
        items.add(createBorderItem(context, "none",
                "border/img_00.png", 0));
        items.add(createBorderItem(context, "01",
                "border/img_01.png",
                Color.parseColor("#ffffff")));
        items.add(createBorderItem(context, "02",
                "border/img_02.png",
                Color.parseColor("#000000")));
        items.add(createBorderItem(context, "03",
                "border/img_03.png",
                Color.parseColor("#e5c9ea")));

        items.add(createBorderItem(context, "04",
                "border/img_04.png",
                Color.parseColor("#fafa68")));
        items.add(createBorderItem(context, "05",
                "border/img_05.png",
                Color.parseColor("#ff9574")));
        items.add(createBorderItem(context, "06",
                "border/img_06.png",
                Color.parseColor("#81d0ab")));
        items.add(createBorderItem(context, "07",
                "border/img_07.png",
                Color.parseColor("#a090c9")));
        items.add(createBorderItem(context, "08",
                "border/img_08.png",
                Color.parseColor("#005e2d")));
    }

    /**
     * Returns the existing instance when there is one and ignores the passed context; otherwise
     * builds the catalogue with it.
     */
    public static BorderRepository getInstance(Context context) {
        if (instance == null) {
            instance = new BorderRepository(context);
        }
        return instance;
    }

    /**
     * The icon is marked AssetType.ASSERT, so its file name is read as an asset path, and the
     * colour is stored alongside it.
     */
    private BorderItem createBorderItem(Context context, String title,
                                        String resource, int color) {
        BorderItem item = new BorderItem();
        item.setContext(context);
        item.setName(title);
        item.setIconType(AssetType.ASSERT);
        item.setIconFileName(resource);
        item.setColor(color);
        return item;
    }

    @Override
    public AssetItem getItem(int pageIdx) {
        // Valid indices run from 0 to 8; any other index throws IndexOutOfBoundsException.
        return items.get(pageIdx);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
