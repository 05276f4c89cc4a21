/*
 * Reacts to full-screen events of the rewarded ad held by the AdMob manager. A show failure is
 * logged when the flag allows, and some error codes drop the ad and schedule a reload. Showing
 * drops the ad reference. Dismissal clears the loaded flag, schedules the next load and notifies
 * the game context.
 */
package com.vellelia.game10;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

final class RewardedAdCallback extends FullScreenContentCallback {
    final AdMobManager adManager;

    RewardedAdCallback(AdMobManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError error) {
        error.getCode();
        if (AdsController.logRewardedErrors) {
            try {
                // A failure while logging is only printed and does not block the retry below.
                this.adManager.launcher.logEventParams("ads_rewarded_failed",
                        new String[]{"errorCode", "description", "status", "place"},
                        new Object[]{error.getCode(), error.getMessage(), this.adManager.describeInitStatus(),
                        "onAdFailedToShowFullScreenContent"});
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        int code = error.getCode();
        // Only codes 0, 1 and 4 drop the ad, clear rewardedReady and retry the load after 5000 ms.
        // Other codes leave both as they are.
        if (code == 0 || code == 1 || code == 4) {
            this.adManager.rewardedAd = null;
            GameContext.rewardedReady = false;
            this.adManager.loadRewarded(5000L);
        }
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        // A shown rewarded ad cannot be shown again, so the reference is cleared right away.
        this.adManager.rewardedAd = null;
        GameContext.onHide();
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        AdMobManager.rewardedLoaded = false;
        // The delay is scaled by 1000, so a value of 30 gives 30000, the same unit as the 5000L
        // used after a failed show.
        this.adManager.loadRewarded(AndroidLauncher.rewardedLoadNextDelay * 1000);
        GameContext.onStop();
    }

    @Override
    public final void onAdImpression() {
        super.onAdImpression();
    }
}
