// Stand-in for the ad SDK, which is not rebuilt here: no ad network can be reached.
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
