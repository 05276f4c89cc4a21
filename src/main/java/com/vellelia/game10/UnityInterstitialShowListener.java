/*
 * Handles an interstitial on screen. The start hands control away through GameContext.onHide.
 * Completion marks the ad spent, resets the game's ad wait, schedules the next load on the owner
 * and resumes through GameContext.onStop.
 */
package com.vellelia.game10;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

final class UnityInterstitialShowListener implements IUnityAdsShowListener {
    final UnityAdsManager owner;

    UnityInterstitialShowListener(UnityAdsManager unityAdsManager) {
        owner = unityAdsManager;
    }

    @Override
    public final void onUnityAdsShowClick(String placementId) {
    }

    @Override
    public final void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
        // Any completion state is treated the same way. The shown ad is spent, so a new load is
        // scheduled after getInterstitialDelay() seconds.
        UnityAdsManager.interstitialLoaded = false;
        GameContext.interstitialReady = false;
        // The game's ad wait starts again from zero after each interstitial shown.
        GameContext.setAdWaitTimer(0.0f);
        // Seconds to milliseconds: a delay of 30 schedules the load after 30000 ms.
        owner.scheduleInterstitial(AndroidLauncher.getInterstitialDelay() * 1000);
        GameContext.onStop();
    }

    @Override
    public final void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
    }

    @Override
    public final void onUnityAdsShowStart(String placementId) {
        // Paired with GameContext.onStop() when the ad completes.
        GameContext.onHide();
    }
}
