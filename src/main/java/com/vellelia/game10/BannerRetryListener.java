/*
 * Ad listener that tracks the static secondBannerLoaded flag. When a load fails, it reloads
 * firstBanner with a fresh request if that banner exists and firstBannerLoaded is false, then asks
 * the owner to load again through loadSecondBanner(0).
 */
package com.vellelia.game10;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

final class BannerRetryListener extends AdListener {

    final AdMobManager owner;

    BannerRetryListener(AdMobManager manager) {
        this.owner = manager;
    }

    @Override public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);

        AdMobManager.secondBannerLoaded = false;

        if ( this.owner.firstBanner != null && !AdMobManager.firstBannerLoaded ) {
            final AdRequest request = this.owner.buildAdRequest();
            this.owner.firstBanner.loadAd(request);
        }

        this.owner.loadSecondBanner(0);
    }

    @Override public void onAdLoaded() {
        super.onAdLoaded();

        AdMobManager.secondBannerLoaded = true;
    }
    
}
