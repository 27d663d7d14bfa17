// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members the app calls.
// No ad is ever served; every load fails through the caller's own failure callback.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
