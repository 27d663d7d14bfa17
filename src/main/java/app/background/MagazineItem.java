/*
 * Holds one parsed catalogue entry and loads its thumbnail from assets on request. readAsset also
 * serves the catalogue loaders in this package.
 */
package app.background;

import android.content.Context;
import android.graphics.Bitmap;

import app.layout.BackgroundSpec;
import imaging.BitmapUtils;

import org.json.JSONObject;

/**
 * One catalogue entry: the template it uses, its thumbnail, its tab (which is also its photo count)
 * and the background keys it sets over the template's.
 */
public class MagazineItem {

    private final Context context;
    private final String layoutName;
    private final String thumbnail;
    private final int categoryId;
    private final BackgroundSpec backgroundInfo;

    MagazineItem(Context context, JSONObject json) {
        this.context = context;
        // Absent keys fall back to defaults: layout to an empty string, category to 0, and thumb
        // to null, which makes getBitmap return null.
        layoutName = json.optString("layout");
        thumbnail = json.optString("thumb", null);
        categoryId = json.optInt("category");
        backgroundInfo = new BackgroundSpec(null, json);
    }

    public String getLayoutName() {
        return layoutName;
    }

    public BackgroundSpec getBackgroundInfo() {
        return backgroundInfo;
    }

    /** A fresh bitmap on every call; the caller recycles it. */
    public Bitmap getBitmap() {
        return thumbnail == null ? null : BitmapUtils.loadAssetBitmap(context, thumbnail);
    }

    public int getCategoryId() {
        return categoryId;
    }

    static String readAsset(Context context, String path) {
        try (java.io.InputStream in = context.getAssets().open(path)) {
            // The \A delimiter makes the whole stream one token, so an empty asset makes next
            // throw NoSuchElementException.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            // A missing asset becomes an unchecked exception that carries the path.
            throw new IllegalStateException(path, e);
        }
    }
}
