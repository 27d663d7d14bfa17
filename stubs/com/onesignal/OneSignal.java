// Stand-in for OneSignal 4.x (not served): the two calls the app makes do nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    /**
     * Does nothing in this stub, unlike OneSignal, which starts its SDK with this context.
     */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }
}
