// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members the app calls.
// No ad is ever served; every load fails through the caller's own failure callback.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/** Native-ad loader: with no listener for failures set, a load ends silently. */
public class AdLoader {

    private AdLoader() {
    }

    public void loadAd(AdRequest request) {
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is dropped here; the real builder keeps it to receive loaded ads.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
