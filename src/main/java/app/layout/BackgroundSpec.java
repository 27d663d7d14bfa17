/*
 * Reads a template's background keys once from JSON and lets a second spec override them key by
 * key. Unset keys stay null, or 0 for the photo index. override uses that to tell set keys from
 * unset ones, and the has and is getters test the same values.
 */
package app.layout;

import org.json.JSONObject;

/**
 * Background block of a template (or of a catalogue entry that overrides it): registry background
 * id or asset, blurred photo background, magazine overlay and shadow flag.
 */
public class BackgroundSpec {

    private final String path;
    private String backgroundId;
    private int imageIndex;
    private String maskPath;
    /**
     * Boolean, not boolean, so an absent key stays distinct from false.
     */
    private Boolean shadow;

    /**
     * path is the template file (LayoutConfig reads its base size); json holds the optional keys
     * "background", "image_background" (1-based photo), "mask" and "shadow".
     */
    public BackgroundSpec(String path, JSONObject json) {
        this.path = path;
        backgroundId = json.has("background") ? json.optString("background") : null;
        imageIndex = json.optInt("image_background", 0);
        maskPath = json.has("mask") ? json.optString("mask") : null;
        shadow = json.has("shadow") ? json.optBoolean("shadow") : null;
    }

    /** Takes every key the other spec sets. */
    public void override(BackgroundSpec info) {
        if (info.backgroundId != null) {
            backgroundId = info.backgroundId;
        }
        // 0 or less counts as unset, so an entry cannot clear a template's photo background.
        if (info.imageIndex > 0) {
            imageIndex = info.imageIndex;
        }
        if (info.maskPath != null) {
            maskPath = info.maskPath;
        }
        if (info.shadow != null) {
            // Example: a template with shadow true and an entry with shadow false gives false; an
            // entry without shadow keeps true.
            shadow = info.shadow;
        }
    }

    public String getPath() {
        return path;
    }

    public boolean hasBackground() {
        return backgroundId != null;
    }

    public String getBackgroundId() {
        return backgroundId;
    }

    public boolean isImageBackground() {
        return imageIndex > 0;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public boolean hasMask() {
        return maskPath != null;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public boolean isShadowEnabled() {
        // Unset counts as off.
        return shadow != null && shadow;
    }
}
