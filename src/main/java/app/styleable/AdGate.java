/*
 * Process-wide singleton that holds at most one loaded interstitial and runs a caller's action
 * behind it. loadAd starts a request only when none is in flight and none is cached. show hands
 * out the cached ad once. Whether the ad is closed, fails to show or is absent, show calls the
 * callback and then starts the next load.
 */
package app.styleable;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

/**
 * Interstitial gate in front of an action: show runs the callback once the loaded ad is closed or
 * fails to show, or at once when no ad is loaded, and then loads the next ad.
 */
public final class AdGate {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static AdGate instance;

    private InterstitialAd interstitialAd;
    /**
     * True from InterstitialAd.load until either load callback runs; this stops repeated loadAd
     * calls from starting parallel requests.
     */
    private boolean isLoading;

    private AdGate() {
    }

    public static AdGate getInstance() {
        if (instance == null) {
            instance = new AdGate();
        }
        return instance;
    }

    public void loadAd(Activity activity) {
        if (isLoading || interstitialAd != null) {
            return;
        }
        isLoading = true;
        // The unit id is read from the application's config on each load, so a changed config
        // takes effect on the next request.
        String adUnitId = CollageQuickApplication.getInstance().getConfig().getInterstitialAdUnitId();
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                isLoading = false;
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                isLoading = false;
            }
        });
    }

    public void show(final Activity activity, final AdGateCallback callback) {
        if (interstitialAd == null) {
            // The callback runs before the load starts, so the action never waits for an ad.
            callback.onComplete();
            loadAd(activity);
            return;
        }
        InterstitialAd ad = interstitialAd;
        // Cleared before showing, so a second show call while this ad is up runs its callback at
        // once instead of reusing the ad.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onComplete();
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                callback.onComplete();
                loadAd(activity);
            }
        });
        ad.show(activity);
    }

    public interface AdGateCallback {
        void onComplete();
    }
}
