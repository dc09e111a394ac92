// Stand-in for the ad SDK, which is not rebuilt here: no ad network can be reached.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
        // Nothing to set up: the stand-in Banner never loads an ad.
    }
}
