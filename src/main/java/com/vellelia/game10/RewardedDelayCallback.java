/*
 * Runs on the UI thread once a rewarded wait ends: it reloads the rewarded ad, then clears the
 * shared rewardedTimerRunning flag.
 */
package com.vellelia.game10;

final class RewardedDelayCallback implements Runnable {
    final RewardedDelayThread thread;

    RewardedDelayCallback(RewardedDelayThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        UnityAdsManager.reloadRewardedAd(thread.ads);
        UnityAdsManager.rewardedTimerRunning.set(false);
    }
}
