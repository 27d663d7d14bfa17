/*
 * Immutable holder for the ad unit ids parsed from the config JSON, each set once in the
 * constructor. Only the app-open, banner, interstitial and native ids have getters. The isads
 * value and the four a_ ids are read back only through toString.
 */
package app.model;

/**
 * Ad unit ids of the app-config server's JSON (isads, appopen, banner, interstitial, native,
 * a_banner, a_interstitial, a_small_native, a_native).
 */
public class AdConfig {

    /**
     * Kept as the raw String from the JSON; nothing here turns it into a boolean.
     */
    private final String isAds;
    private final String appOpenId;
    private final String bannerId;
    private final String interstitialId;
    private final String nativeId;
    private final String aBannerId;
    private final String aInterstitialId;
    private final String aSmallNativeId;
    private final String aNativeId;

    /**
     * All nine arguments are Strings taken by position, so two swapped ids still compile. The
     * order is isads, appopen, banner, interstitial, native, then the four a_ ids.
     */
    public AdConfig(String isAds, String appOpenId, String bannerId, String interstitialId, String nativeId,
                    String aBannerId, String aInterstitialId, String aSmallNativeId, String aNativeId) {
        this.isAds = isAds;
        this.appOpenId = appOpenId;
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.nativeId = nativeId;
        this.aBannerId = aBannerId;
        this.aInterstitialId = aInterstitialId;
        this.aSmallNativeId = aSmallNativeId;
        this.aNativeId = aNativeId;
    }

    public String getAppOpenAdId() {
        return appOpenId;
    }

    /**
     * Returns the banner id, which the constructor's third argument sets.
     */
    public String getAdUnitId() {
        return bannerId;
    }

    public String getInterstitialAdUnitId() {
        return interstitialId;
    }

    public String getNativeAdUnitId() {
        return nativeId;
    }

    @Override
    public String toString() {
        return "AdConfig{isads=" + isAds + ", appopen=" + appOpenId + ", banner=" + bannerId
                + ", interstitial=" + interstitialId + ", native=" + nativeId + ", a_banner=" + aBannerId
                + ", a_interstitial=" + aInterstitialId + ", a_small_native=" + aSmallNativeId
                + ", a_native=" + aNativeId + "}";
    }
}
