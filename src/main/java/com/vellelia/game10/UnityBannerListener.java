/*
 * Mirrors each Unity banner load outcome into the static UnityAdsManager.bannerLoaded flag, which
 * is shared with the manager and its reload scheduling. Only a failed load does more: it may
 * report an ads_banner_failed event through the owner's launcher, with the owner's status text.
 * Clicks and leaving the app are ignored.
 */
package com.vellelia.game10;

import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import java.util.Objects;

/**
 * Keeps UnityAdsManager.bannerLoaded in step with the banner. showBanner shows the banner only while
 * the flag is true.
 */
final class UnityBannerListener implements BannerView.IListener {
    /**
     * The owning manager, reached only on a failed load, for its launcher and its status
     * description.
     */
    final UnityAdsManager owner;

    UnityBannerListener(UnityAdsManager owner) {
        this.owner = owner;
    }

    @Override
    public void onBannerLoaded(BannerView bannerView) {
        UnityAdsManager.bannerLoaded = true;
    }

    @Override
    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
        // Clearing the flag makes loadBannerAndInterstitialAfter schedule another banner load. The
        // failure is logged only when AdsController.logBannerErrors is set.
        UnityAdsManager.bannerLoaded = false;
        Objects.toString(bannerErrorInfo.errorCode);
        String errorMessage = bannerErrorInfo.errorMessage;

        if (AdsController.logBannerErrors) {
            // The key and value arrays pair by position, so a field added to one must go into the
            // other at the same index.
            owner.launcher.logEventParams(//
                    "ads_banner_failed",
                    new String[]{"errorCode", "description", "status", "place", "network"},
                    new Object[]{bannerErrorInfo.errorCode, errorMessage, UnityAdsManager.describeStatus(owner), "onAdFailedToLoad", "unity",});
        }
    }

    @Override
    public void onBannerClick(BannerView bannerView) {
    }

    @Override
    public void onBannerLeftApplication(BannerView bannerView) {
    }
}
