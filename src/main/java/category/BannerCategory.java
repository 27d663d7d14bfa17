/*
 * Enum of sticker categories whose preference key and asset path both derive from the constant's
 * name, so renaming a constant changes both.
 */
package category;

/**
 * Sticker categories. The key names the category in preferences; the asset folder holds its
 * stickers (HISTORY and DIY are not read from assets).
 */
public enum BannerCategory {
    HISTORY, DIY, SNAP, CHRISTMAS, NEWYEAR, EMOJI, CUTE, FRESH, GOLDEN, GIDDY, QUEEN, STICKY,
    SUMMER, DECORATE, WRITTING, CARTOON, AMOJI, PIXEL, TEXT, DEER, MAKEUP, HALLOWEEN, WEDDING;

    public String getKey() {
        // Locale.US keeps lowercasing the same on every device locale; e.g. WEDDING gives wedding.
        return name().toLowerCase(java.util.Locale.US);
    }

    public String getAssetFolder() {
        // E.g. CUTE gives sticker/cute.
        return "sticker/" + getKey();
    }
}
