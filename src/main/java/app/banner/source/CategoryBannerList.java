/*
 * Builds the list of sticker items shown for one banner category and serves them by position
 * through the ItemProvider interface. The constructor picks the source by category: the history
 * store's items for HISTORY, files found recursively under a folder named after the app name
 * string in external storage for DIY, and otherwise every entry in the category's asset folder.
 * Items are built once, at construction; getItem and getCount only read that list. A null category
 * leaves the list empty.
 */
package app.banner.source;

import android.content.Context;
import android.os.Environment;

import com.welvenex.eidstorymaker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.AssetItem;
import provider.ItemProvider;
import sticker.StickerItem;
import category.BannerCategory;
import stickerstore.HistoryStore;

public class CategoryBannerList implements ItemProvider {
    /**
     * Starts empty so getCount returns 0 for a null category; the constructor may replace it with
     * the list returned by the history store.
     */
    private List<StickerItem> items = new ArrayList<>();
    private Context context;

    public CategoryBannerList(Context context, BannerCategory category) {
        this.context = context;
        if (category != null) {
            items = new ArrayList<>();
            // An empty history store gives a fresh empty list; otherwise items refers to whatever
            // getItems returns.
            if (category == BannerCategory.HISTORY)
                items = HistoryStore.getInstance(context).isEmpty() ? new ArrayList<StickerItem>() : HistoryStore.getInstance(context).getItems();
            else if (category == BannerCategory.DIY)
                scanFiles(new File(Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_name)), items);
            else {
                // Each asset entry is joined to its folder to form one relative path, used as the
                // name, icon path and image path alike. An IOException from listing is printed and
                // leaves items as it was.
                try {
                    String[] names = context.getAssets().list(category.getAssetFolder());
                    for (String str : names)
                        items.add(createItem(context, category.getAssetFolder() + "/" + str, category.getAssetFolder() + "/" + str, category.getAssetFolder() + "/" + str, AssetItem.AssetType.ASSERT));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Depth-first walk: a regular file becomes a CACHE-typed item named by the text after the last
     * "/" of its absolute path, and a directory is descended into. A zero-length file is deleted
     * and skipped.
     */
    private void scanFiles(File dir, List<StickerItem> list) {
        if (dir.isFile()) {
            if (dir.length() == 0) {
                dir.delete();
                return;
            }
            String name = dir.getAbsolutePath();
            name = name.substring(name.lastIndexOf("/") + 1);
            StickerItem item = new StickerItem();
            item.setContext(context);
            item.setName(name);
            item.setIconFileName(dir.getAbsolutePath());
            item.setImageFileName(dir.getAbsolutePath());
            item.setIconType(AssetItem.AssetType.CACHE);
            item.setImageType(AssetItem.AssetType.CACHE);
            list.add(item);
        } else {
            // listFiles returns null when the path is not a readable directory, for example when
            // the DIY folder does not exist, so nothing is added.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files)
                    scanFiles(file, list);
            }
        }
    }

    /**
     * path feeds the icon file name and key the image file name; the constructor passes the same
     * string for both.
     */
    private StickerItem createItem(Context context, String name, String path, String key, AssetItem.AssetType type) {
        StickerItem item = new StickerItem();
        item.setContext(context);
        item.setName(name);
        item.setIconType(type);
        item.setIconFileName(path);
        item.setImageFileName(key);
        item.setImageType(type);
        return item;
    }

    @Override
    public AssetItem getItem(int pos) {
        // Throws IndexOutOfBoundsException for pos outside 0 to getCount()-1.
        return items.get(pos);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
