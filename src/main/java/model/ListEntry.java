package model;

import android.graphics.Bitmap;

/**
 * An entry with a main image besides its icon.
 */
public class ListEntry extends AssetItem {

    protected AssetType imageType;
    protected String imageFileName;

    public void setImageType(AssetType imageType) {
        this.imageType = imageType;
    }

    public AssetType getImageType() {
        return imageType;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public Bitmap getImageBitmap() {
        return loadFile(imageType, imageFileName);
    }

    @Override
    public Bitmap getBitmap() {
        return getImageBitmap();
    }
}
