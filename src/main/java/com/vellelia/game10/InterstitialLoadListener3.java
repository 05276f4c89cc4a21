package com.vellelia.game10;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

final class InterstitialLoadListener3 implements IUnityAdsLoadListener {
    final UnityAdsManager owner;

    InterstitialLoadListener3(UnityAdsManager unityAdsManager) {
        owner = unityAdsManager;
    }

    @Override
    public final void onUnityAdsAdLoaded(String placementId) {
        UnityAdsManager.interstitialLoaded = true;
        MainGame.interstitialReady = true;
        // Error ordinals are never negative, so -700 cannot be confused with a failure code.
        MainGame.interstitialStateCode = -700;
        MainGame.interstitialRequestMillis = System.currentTimeMillis();
    }

    @Override
    public final void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
        UnityAdsManager.interstitialLoaded = false;
        MainGame.interstitialReady = false;
        MainGame.interstitialStateCode = unityAdsLoadError.ordinal();
        MainGame.interstitialRequestMillis = System.currentTimeMillis();
        if (AdConfig.logInterstitialFailures) {
            // A logging failure is caught here so the retry below is still scheduled.
            try {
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
