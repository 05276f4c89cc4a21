/*
 * Ad listener that keeps the static AdMobManager.firstBannerLoaded flag in step with each load
 * result. On failure it can also send an ads_banner_failed event with the error code, the message,
 * the owner's init status and the callback name.
 */
package com.vellelia.game10;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

final class BannerAnalyticsListener extends AdListener {

    final AdMobManager owner;

    BannerAnalyticsListener(AdMobManager manager) {
        this.owner = manager;
    }

    @Override public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);

        // BannerRetryListener reads this flag to decide whether firstBanner needs another load
        // request.
        AdMobManager.firstBannerLoaded = false;

        // Failures are reported only after AdsController.logBannerErrors is set.
        if ( AdsController.logBannerErrors )
            this.owner.launcher.logEventParams(
                    "ads_banner_failed",
                    new String[]{"errorCode", "description", "status", "place"},
                    new Object[]{error.getCode(), error.getMessage(), this.owner.describeInitStatus(), "onAdFailedToLoad"}
            );
    }

    @Override public void onAdLoaded() {
        super.onAdLoaded();

        AdMobManager.firstBannerLoaded = true;
    }
    
}
