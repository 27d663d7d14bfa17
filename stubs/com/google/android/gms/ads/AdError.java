// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members the app calls.
// No ad is ever served; every load fails through the caller's own failure callback.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /**
     * The real AdError also offers getCode and getDomain.
     */
    public String getMessage() {
        return message;
    }
}
