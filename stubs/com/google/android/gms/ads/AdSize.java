// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members the app calls.
// No ad is ever served; every load fails through the caller's own failure callback.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is always 50 here; the real method derives it from the device.
        return new AdSize(width, 50);
    }
}
