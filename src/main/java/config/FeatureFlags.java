/*
 * Static size limits and device checks. They are chosen from the display metrics and from the
 * application's lowMemory flag. Each getter re-reads its source on every call, so a flag change
 * shows on the next call.
 */
package config;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.welvenex.eidstorymaker.application.CollageQuickApplication;

/**
 * Device-class flags, read from the display metrics and the application's memory flags.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    private static DisplayMetrics metrics() {
        // Before the application context is set, this falls back to the system metrics.
        if (CollageQuickApplication.appContext != null) {
            return CollageQuickApplication.appContext.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    /** Small screen: less than 640 dp high. */
    public static boolean isCompactLayout() {
        DisplayMetrics dm = metrics();
        // Height in dp. For example, 1920 px at density 3.0 is 640 dp, which is not compact.
        return dm.heightPixels / dm.density < 640;
    }

    public static boolean isLowMemory() {
        return CollageQuickApplication.lowMemory;
    }

    /** Output width of a rendered collage, in px. */
    public static int getTargetSize() {
        // Every size getter switches only on lowMemory; for example, getTargetSize gives 720 on
        // low-memory devices and 1080 on others.
        return isLowMemory() ? 720 : 1080;
    }

    /** Scrapbook page size, in px. */
    public static int getPageSize() {
        // Always the same value as getTargetSize.
        return getTargetSize();
    }

    /** Base size of the template-strip thumbnails, in px. */
    public static int getLayoutMode() {
        return isLowMemory() ? 400 : 600;
    }

    /** Default decode size of a cut-out, in px. */
    public static int getCropSize() {
        return isLowMemory() ? 480 : 720;
    }

    /** Largest bitmap side to decode, in px. */
    public static int getMaxBitmapSize() {
        return isLowMemory() ? 2048 : 4096;
    }

    /** Screen width, in px. */
    public static int getScreenSize() {
        return metrics().widthPixels;
    }
}
