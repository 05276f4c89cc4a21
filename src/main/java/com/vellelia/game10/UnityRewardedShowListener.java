/*
 * Handles a rewarded video on screen. The start hands control away through GameContext.onHide.
 * Completion grants the reward only for a finished video, then schedules the next load and resumes
 * through GameContext.onStop. A show failure may be logged, drops the video and reloads it sooner.
 */
package com.vellelia.game10;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

final class UnityRewardedShowListener implements IUnityAdsShowListener {
    final UnityAdsManager owner;

    UnityRewardedShowListener(UnityAdsManager unityAdsManager) {
        owner = unityAdsManager;
    }

    @Override
    public final void onUnityAdsShowClick(String placementId) {
    }

    @Override
    public final void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
        // Only a video watched to the end earns the reward. Either way the shown ad is spent, so a
        // new load is scheduled after rewardedLoadNextDelay seconds.
        UnityAdsManager.rewardVideoLoaded = false;
        if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            GameContext.onRewardEarned();
            // Logged before resetRewardPrize, so the event's id is the prize of this reward, as
            // set when the video was offered.
            owner.launcher.logEventParam("ads_rewarded_shown", "id", owner.rewardVideoPrize);
            UnityAdsManager.resetRewardPrize(owner);
        }
        // Seconds to milliseconds, as for the interstitial delay.
        owner.scheduleRewarded(AndroidLauncher.rewardedLoadNextDelay * 1000);
        GameContext.onStop();
    }

    @Override
    public final void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
        if (AdsController.logRewardedErrors) {
            // A logging failure is caught here so the reload below still runs.
            try {
                // The place value onUnityAdsShowFailure separates this from load failures logged
                // under the same event name.
                owner.launcher.logEventParams("ads_rewarded_failed", new String[]{"errorCode", "description", "status", "place", "network"}, new Object[]{unityAdsShowError, message, UnityAdsManager.describeStatus(owner), "onUnityAdsShowFailure", "unity"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The ad could not be shown, so it is dropped and another is loaded after 5 s.
        UnityAdsManager.rewardVideoLoaded = false;
        // With rewardedReady false the game stops offering the dropped video until a load succeeds
        // and the load listener sets it again.
        GameContext.rewardedReady = false;
        owner.scheduleRewarded(5000L);
    }

    @Override
    public final void onUnityAdsShowStart(String placementId) {
        // Paired with GameContext.onStop() when the ad completes.
        GameContext.onHide();
    }
}
