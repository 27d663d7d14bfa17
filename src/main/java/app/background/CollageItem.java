/*
 * A list entry for a collage background, holding a BackgroundType (IMAGE by default) and a label.
 * For asset-backed icons and images it calls the asset loader itself, passing an extra factor
 * chosen from the application's memory flags. Other source types fall back to the parent's
 * loading.
 */
package app.background;

import android.graphics.Bitmap;

import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import imaging.BitmapUtils;

import model.AssetItem.AssetType;
import model.ListEntry;

public class CollageItem extends ListEntry {

    private BackgroundType type = BackgroundType.IMAGE;
    private String label;

    @Override
    public Bitmap getIconBitmap() {
        // Only bundled assets take the memory-aware path; every other icon type uses ListEntry's
        // own loading.
        if (getIconType() != AssetType.ASSERT) {
            return super.getIconBitmap();
        }
        Bitmap bmp;
        // lowMemory is checked first, so when both flags are set the icon gets factor 4, not 2.
        if (CollageQuickApplication.lowMemory) {
             bmp = BitmapUtils.loadAssetBitmap(getContext(),
                    getIconFileName(), 4);
        } else if (CollageQuickApplication.midMemory) {
             bmp = BitmapUtils.loadAssetBitmap(getContext(),
                    getIconFileName(), 2);
        } else {
             bmp = BitmapUtils.loadAssetBitmap(getContext(),
                    getIconFileName());
        }
        return bmp;
    }

    @Override
    public Bitmap getImageBitmap() {
        // With no image source type set there is nothing to load, so null is returned without
        // delegating.
        if (imageType == null) {
            return null;
        }
        if (imageType != AssetType.ASSERT) {
            return super.getImageBitmap();
        } else {
            Bitmap bmp;
            // The image path checks only lowMemory; unlike the icon path, midMemory has no effect
            // here.
            if (CollageQuickApplication.lowMemory) {
                bmp = BitmapUtils.loadAssetBitmap(getContext(),
                         imageFileName, 2);
            } else {
                 bmp = BitmapUtils.loadAssetBitmap(getContext(),
                        imageFileName);
            }
            return bmp;
        }
    }

    public BackgroundType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public void setType(BackgroundType type) {
        this.type = type;
    }

    public void setLabel(String name) {
        this.label = name;
    }
}
