/*
 * A font asset that turns its icon path into a Typeface loaded from the app's assets.
 */
package style;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import model.AssetItem;

public class FontItem extends AssetItem {

    /**
     * Falls back to Typeface.DEFAULT when the path is empty, the type is not ASSERT, or loading
     * throws, so callers get a usable typeface either way.
     */
    public Typeface getTypeface(Context context) {
        String path = getIconFileName();
        if (TextUtils.isEmpty(path) || getIconType() != AssetType.ASSERT) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }
    }
}
