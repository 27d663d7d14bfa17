/*
 * This is the app-wide startup: it publishes itself as a static singleton, starts the OneSignal
 * push and Google Mobile Ads SDKs, sorts the device into a memory tier, and loads shared typefaces
 * and the text-view font list. Its static fields are process-wide state read by other screens; the
 * share screens persist clipItems, and their labels use regularTypeface. The native library loads
 * in the static initializer, so Delete() can already be called from onCreate. The ad flags and
 * AdConfig are plain mutable fields that other code reads and replaces through the getters and
 * setters.
 */
package com.welvenex.eidstorymaker.application;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Typeface;

import instatext.InstaTextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.onesignal.OneSignal;
import com.welvenex.eidstorymaker.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import base.BaseApplication;

import assets.catalog.FontCatalog;
import puzzle.FlurryAgentListener;
import app.model.AdConfig;

public class CollageQuickApplication extends BaseApplication {
    /**
     * Process-wide list that the share screens write to preferences under "clip", keyed by list
     * index.
     */
    public static List<String> clipItems = new ArrayList();
    public static Context appContext = null;
    /**
     * Stays null until onCreate runs, so getInstance returns null before the application is
     * created.
     */
    public static CollageQuickApplication instance = null;
    public static boolean cutoutClosed = false;
    /**
     * The three memory flags start false and are set in onCreate from the memory class.
     */
    public static boolean lowMemory;
    public static boolean midMemory = false;
    public static boolean highMemory = false;

    public static Path cutoutPath;
    public String deleteResult = "";
    public static Typeface regularTypeface;
    public static Typeface mediumTypeface;
    public boolean admobEnabled = true;
    public AdConfig config = new AdConfig("", "", "", "", "", "abc", "abc", "abc", "abc");
    public boolean adsEnabled = true;
    public boolean fullScreenAdsEnabled = true;

    public static CollageQuickApplication getInstance() {
        return instance;
    }

    // Implemented in the collage_grid native library
    public native String Delete();

    static {
        // Runs when the class is initialised, before onCreate, so the native Delete method is
        // bound by the time it is called; if the library is absent, an UnsatisfiedLinkError is
        // thrown here.
        System.loadLibrary("collage_grid");
    }

    public AdConfig getConfig() {
        return config;
    }

    public String getDeleteResult() {
        return deleteResult;
    }

    public boolean isAdmobEnabled() {
        return admobEnabled;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public boolean isFullScreenAdsEnabled() {
        return fullScreenAdsEnabled;
    }

    public void setAdmobEnabled(boolean admobEnabled) {
        this.admobEnabled = admobEnabled;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setFullScreenAdsEnabled(boolean fullScreenAdsEnabled) {
        this.fullScreenAdsEnabled = fullScreenAdsEnabled;
    }

    public void setDeleteResult(String deleteResult) {
        this.deleteResult = deleteResult;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The singleton and context are published first, so code that runs during the rest of
        // onCreate can already reach them.
        instance = this;
        appContext = this;
        OneSignal.initWithContext(this);
        // The app id comes from a string resource and is set after initWithContext.
        OneSignal.setAppId(getString(R.string.one_signal_id));
        // Keeps whatever the native call returns, so it can be read later through getDeleteResult.
        setDeleteResult(Delete());

        // Classify the device by its memory class
        ActivityManager manager = (ActivityManager) (getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        // getMemoryClass is the per-app heap limit in megabytes; a limit of 32 or less counts as
        // low.
        boolean isLowMemory = manager.getMemoryClass() <= 32;

        // Ads initialisation runs asynchronously, and its completion status is ignored.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        lowMemory = isLowMemory;

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);

        // Example: a class of 48 sets only midMemory, 32 sets only lowMemory, and 128 sets only
        // highMemory.
        if (manager.getMemoryClass() > 32 && manager.getMemoryClass() <= 64) {
            CollageQuickApplication.midMemory = true;
        }

        CollageQuickApplication.highMemory = manager.getMemoryClass() > 64;
        // If either asset fails to load, the stack trace is printed and startup goes on, leaving
        // that typeface unset.
        try {
            regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gotham.otf");
            mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One typeface is added per catalog index, in order, so list position i matches catalog
        // font i.
        List<Typeface> list = new LinkedList<Typeface>();
        FontCatalog fc = new FontCatalog();
        int count = fc.getCount();
        for (int i = 0; i < count; i++) {
            list.add(fc.getFont(i).getTypeface(getApplicationContext()));
        }

        // Hands the font list to InstaTextView as static state for its text views.
        InstaTextView.setTfList(list);
        // This listener ignores every event.
        InstaTextView.eventLogger = new FlurryAgentListener() {
            @Override
            public void logEvent(String event, Map<String, String> properties) {
            }
        };
    }


}
