/*
 * Loads and shows Google Mobile Ads app-open ads each time the whole app comes back to the
 * foreground. The constructor registers for activity lifecycle callbacks, which keep
 * currentActivity up to date, and observes the process lifecycle, whose ON_START calls showAd.
 * loadAd keeps at most one request in flight and stores the loaded ad together with its load time.
 * An ad counts as available for four hours after it loads. showAd either shows the stored ad on
 * the current activity or, when no ad is available, runs the callback at once and starts a load.
 * After an ad closes or fails to show it is dropped and another load begins. When the owning
 * activity is destroyed, the manager unregisters itself from both sources.
 */
package com.welvenex.eidstorymaker;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import androidx.lifecycle.LifecycleObserver;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * The activity an ad is shown on; start and resume events set it, and its own destroy event
     * clears it.
     */
    private Activity currentActivity;
    private AppOpenAd appOpenAd = null;
    private boolean isLoading = false;
    private final AppCompatActivity activity;
    /**
     * Wall-clock milliseconds of the last successful load; it stays 0 until an ad has loaded.
     */
    private long loadTime = 0;

    /**
     * Static, so one flag is shared by every instance; it blocks a second show while an ad is on
     * screen.
     */
    private static boolean isShowingAd = false;

    CollageQuickApplication application;

    public AppOpenManager(AppCompatActivity activity) {
        this.activity = activity;
        currentActivity = activity;
        // On Q and above the activity reports its own lifecycle; below that the application
        // reports every activity's, and onActivityDestroyed picks this one out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        application = CollageQuickApplication.getInstance();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void showAdIfAvailable() {
        // Foreground shows need no follow-up, so the callback is empty.
        showAd(new AdShowCallback() {
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * With numHours 4 the limit is 14,400,000 ms; an ad loaded five hours ago differs by
     * 18,000,000 ms, so this returns false.
     */
    private boolean wasLoadedWithin(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void loadAd() {
        // Returns early while a request is in flight or a fresh ad is held; once an ad is older
        // than four hours, a new load replaces it.
        if (isLoading || isAdAvailable()) {
            return;
        }
        isLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        // The ad unit id comes from the application's config, and the ad is requested in portrait
        // orientation.
        AppOpenAd.load(activity, application.getConfig().getAppOpenAdId(),
                request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoading = false;
                        // This timestamp starts the four-hour window that isAdAvailable checks.
                        loadTime = (new Date()).getTime();
                        Log.d("AppOpenManager", "onAdLoaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failure only clears isLoading; nothing retries until loadAd is called
                        // again.
                        isLoading = false;
                        Log.d("AppOpenManager", "onAdFailedToLoad: " + error.getMessage());
                    }
                });
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithin(4);
    }

    public void showAd(AdShowCallback callback) {
        if (isShowingAd) {
            Log.d("AppOpenManager", "The app open ad is already showing.");
            return;
        }
        if (!isAdAvailable()) {
            Log.d("AppOpenManager", "The app open ad is not ready yet.");
            // The caller is released at once so its flow goes on without an ad, and a load is then
            // started for the next foreground event.
            callback.onFinished();
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is cleared before loadAd so that isAdAvailable is false and the new load
                // is not skipped.
                appOpenAd = null;
                isShowingAd = false;
                callback.onFinished();
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                isShowingAd = false;
                callback.onFinished();
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }
        });
        // The flag is set before show, so a foreground event while the ad is opening returns
        // early.
        isShowingAd = true;
        appOpenAd.show(currentActivity);
    }

    public interface AdShowCallback {
        void onFinished();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Start and resume both record the activity, so ads open over whichever screen is in
        // front.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Below Q every activity reports here, so only the current one is forgotten.
        if (activity == currentActivity) {
            currentActivity = null;
        }
        // With its activity gone the manager stops listening, so it neither keeps the activity
        // alive nor acts for it on a later foreground event.
        if (activity == this.activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        }
    }

    /**
     * The process-wide ON_START fires when the app returns to the foreground, not for each
     * activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        showAdIfAvailable();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d("AppOpenManager", "onStart");
    }
}
