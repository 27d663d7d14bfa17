/*
 * Static helpers that read the context's DisplayMetrics for dp/pixel conversion and screen size. A
 * navigation-bar check compares the display's real and usable sizes through WindowManager.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel; e.g. 10 dp at density 2.75 is 27.5, giving 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dip(Context context, float px) {
        // Inverse of dpToPx, also rounded; e.g. 28 px at density 2.75 is 10.18, giving 10 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Truncates instead of rounding; e.g. 1080 px at density 2.75 is 392.7, giving 392 dp.
        return (int) (dm.widthPixels / dm.density);
    }

    public static int getScreenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density);
    }

    public static boolean hasNavigationBar(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point real = new Point();
            Point usable = new Point();
            display.getRealSize(real);
            display.getSize(usable);
            // Any gap between the real and usable size, in either direction, counts as a
            // navigation bar.
            if (real.y != usable.y || real.x != usable.x) {
                return true;
            }
        }
        // Reached when the sizes match or no WindowManager is returned. A device without a
        // permanent menu key is then taken to have a navigation bar.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
