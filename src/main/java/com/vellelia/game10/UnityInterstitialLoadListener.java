/*
 * Turns Unity interstitial load results into the shared static state:
 * UnityAdsManager.interstitialLoaded, GameContext.interstitialReady, a state code and a request
 * time. Success marks the ad ready with the code -700. Failure clears readiness, stores the
 * error's ordinal, may log an ads_interstitial_failed event, and always asks the owner to schedule
 * another load.
 */
package com.vellelia.game10;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

final class UnityInterstitialLoadListener implements IUnityAdsLoadListener {
    final UnityAdsManager owner;

    UnityInterstitialLoadListener(UnityAdsManager unityAdsManager) {
        owner = unityAdsManager;
    }

    @Override
    public final void onUnityAdsAdLoaded(String placementId) {
        UnityAdsManager.interstitialLoaded = true;
        GameContext.interstitialReady = true;
        // Error ordinals are never negative, so -700 cannot be confused with a failure code.
        GameContext.interstitialStateCode = -700;
        GameContext.interstitialRequestTime = System.currentTimeMillis();
    }

    @Override
    public final void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
        UnityAdsManager.interstitialLoaded = false;
        GameContext.interstitialReady = false;
        GameContext.interstitialStateCode = unityAdsLoadError.ordinal();
        // The time is stamped on failure as well, so it records Unity's latest answer, filled or
        // not.
        GameContext.interstitialRequestTime = System.currentTimeMillis();
        if (AdsController.logInterstitialErrors) {
            // A logging failure is caught here so the retry below is still scheduled.
            try {
                // The enum itself is logged here, while interstitialStateCode keeps only its
                // ordinal.
                owner.launcher.logEventParams("ads_interstitial_failed", new String[]{"errorCode", "description", "status", "place", "network"}, new Object[]{unityAdsLoadError, message, UnityAdsManager.describeStatus(owner), "onAdFailedToLoad", "unity"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty fill retries sooner (25000) than other load errors (45000).
        if (unityAdsLoadError == UnityAds.UnityAdsLoadError.NO_FILL) {
            owner.scheduleInterstitial(25000L);
        } else {
            owner.scheduleInterstitial(45000L);
        }
    }
}
