/*
 * Wraps one cell's JSON object and reads each extra on demand, with a default when the key is
 * missing. The object is kept by reference and read at every call, so later changes to it show
 * through.
 */
package app.layout;

import android.view.Gravity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extras of one template cell, read from its JSON object.
 */
public class ImageExtras {

    private final JSONObject json;

    public ImageExtras(JSONObject json) {
        this.json = json;
    }

    /** 1-based photo slot; 0 or less takes the next free photo. */
    public int getIndex() {
        return json.optInt("index", 0);
    }

    public boolean isFlipHorizontal() {
        return json.optBoolean("flip_h");
    }

    public boolean isFlipVertical() {
        return json.optBoolean("flip_v");
    }

    public boolean isConnector() {
        return json.optBoolean("connector");
    }

    public String getShapeType() {
        // null when no shape is given, while lines default to an empty string.
        return json.optString("shape", null);
    }

    public String getLineNames() {
        return json.optString("lines", "");
    }

    public JSONArray getHandlers() {
        // null when the key is missing or is not an array.
        return json.optJSONArray("handlers");
    }

    public JSONArray getPaddingOrientation() {
        return json.optJSONArray("padding_orientation");
    }

    public String getPathMasks() {
        JSONArray masks = json.optJSONArray("path_masks");
        // Always returns JSON text; a missing list becomes "[]", so callers can parse it without a
        // null check.
        return masks == null ? "[]" : masks.toString();
    }

    public boolean hasLayoutDraw() {
        return json.optBoolean("oval");
    }

    public boolean hasGravityDraw() {
        // True for any value, even one getGravity does not know.
        return json.has("gravity");
    }

    public int getGravity() {
        switch (json.optString("gravity")) {
            case "top":
                return Gravity.TOP;
            case "bottom":
                return Gravity.BOTTOM;
            case "left":
                return Gravity.LEFT;
            case "right":
                return Gravity.RIGHT;
            // Missing or unknown values give CENTER, which GravityDrawable draws as the full
            // inscribed oval.
            default:
                return Gravity.CENTER;
        }
    }
}
