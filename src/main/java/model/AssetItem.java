package model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import imaging.BitmapUtils;

/**
 * One catalogue entry: a name (also its id) and an icon file whose AssetType says where it lives.
 */
public class AssetItem {

    public enum AssetType {
        ASSERT, CACHE, FILTERED
    }

    protected Context context;
    private String name;
    private AssetType iconType;
    private String iconFileName;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIconType(AssetType iconType) {
        this.iconType = iconType;
    }

    public AssetType getIconType() {
        return iconType;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public Bitmap getIconBitmap() {
        return loadFile(iconType, iconFileName);
    }

    public Bitmap getBitmap() {
        return getIconBitmap();
    }

    protected Bitmap loadFile(AssetType type, String fileName) {
        if (type == AssetType.ASSERT) {
            return BitmapUtils.loadAssetBitmap(context, fileName);
        }
        if (type == AssetType.CACHE) {
            return BitmapFactory.decodeFile(fileName);
        }
        return null;
    }
}
