/*
 * Turns Unity rewarded-video load results into shared static state: GameContext.rewardedReady,
 * UnityAdsManager.rewardVideoLoaded, a state code and a request time. Success marks the video
 * ready with the code -700. Failure clears rewardVideoLoaded, stores the error's ordinal, may log
 * an ads_rewarded_failed event, and always schedules another load through the owner.
 */
package com.vellelia.game10;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

final class UnityRewardedLoadListener implements IUnityAdsLoadListener {
    final UnityAdsManager owner;

    UnityRewardedLoadListener(UnityAdsManager unityAdsManager) {
        owner = unityAdsManager;
    }

    @Override
    public final void onUnityAdsAdLoaded(String placementId) {
        GameContext.rewardedReady = true;
        UnityAdsManager.rewardVideoLoaded = true;
        // Error ordinals are never negative, so -700 cannot be confused with a failure code.
        GameContext.rewardedStateCode = -700;
        GameContext.rewardedRequestTime = System.currentTimeMillis();
    }

    @Override
    public final void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
        UnityAdsManager.rewardVideoLoaded = false;
        GameContext.rewardedStateCode = unityAdsLoadError.ordinal();
        // The request time is stamped on failure as well as success.
        GameContext.rewardedRequestTime = System.currentTimeMillis();
        if (AdsController.logRewardedErrors) {
            // A logging failure is caught here so the retry below still runs.
            try {
                // The place value onAdFailedToLoad tells this apart from a show failure, which
                // logs under the same event name.
                owner.launcher.logEventParams("ads_rewarded_failed", new String[]{"errorCode", "description", "status", "place", "network"}, new Object[]{unityAdsLoadError, message, UnityAdsManager.describeStatus(owner), "onAdFailedToLoad", "unity"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty fill retries sooner (25000) than other load errors (45000).
        if (unityAdsLoadError == UnityAds.UnityAdsLoadError.NO_FILL) {
            owner.scheduleRewarded(25000L);
        } else {
            owner.scheduleRewarded(45000L);
        }
    }
}
