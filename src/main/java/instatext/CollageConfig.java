package instatext;

import android.content.pm.PackageManager;

import com.welvenex.eidstorymaker.application.CollageQuickApplication;

public final class CollageConfig {

    private CollageConfig() {
    }

    /**
     * The installed app's label for this package (the sample text of the font list); the package
     * name itself when it cannot be read.
     */
    public static String getCollageName(String packageName) {
        try {
            PackageManager pm = CollageQuickApplication.appContext.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return packageName;
        }
    }
}
