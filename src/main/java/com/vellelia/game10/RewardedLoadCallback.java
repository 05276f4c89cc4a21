/*
 * Handles the outcome of a rewarded ad request for AdMobManager, sharing state through static
 * flags in AdMobManager and GameContext and through the manager's failure counters. On failure it
 * clears the loaded flag, records the error code and time, can log an analytics event, and then
 * either schedules another load or switches to Unity Ads. On success it stores the ad with the
 * manager's full-screen callback attached and resets the failure count.
 */
package com.vellelia.game10;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

final class RewardedLoadCallback extends RewardedAdLoadCallback {
    final AdMobManager owner;

    RewardedLoadCallback(AdMobManager manager) {
        this.owner = manager;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        loadAdError.getCode();
        AdMobManager.rewardedLoaded = false;
        // rewardedFailures counts consecutive failures, and onAdLoaded resets it.
        ++this.owner.rewardedFailures;
        GameContext.rewardedStateCode = loadAdError.getCode();
        GameContext.rewardedRequestTime = System.currentTimeMillis();
        // Failures are reported only while logRewardedErrors is set. A failed report is printed and
        // the retry below still runs.
        if (AdsController.logRewardedErrors) {
            try {
                this.owner.launcher.logEventParams(
                        "ads_rewarded_failed",
                        new String[]{"errorCode", "description", "status", "place"},
                        new Object[]{loadAdError.getCode(), loadAdError.getMessage(), AdMobManager.describeInitStatus(), "onAdFailedToLoad"}
                );
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Error codes 0 and 3 retry after 30 seconds, and any other code after 10.
        int code = loadAdError.getCode();
        long delayMillis;
        if (code != 0 && code != 3) {
            delayMillis = 10000L;
        } else {
            delayMillis = 30000L;
        }

        // After more than two consecutive failures of both rewarded and interstitial loads, and
        // once the country is known, it switches to Unity Ads instead of retrying, and no rewarded
        // retry is scheduled on that path.
        if (this.owner.interstitialFailures > 2
                && this.owner.rewardedFailures > 2
                && this.owner.launcher.isCountryKnown()) {
            this.owner.launcher.initUnityAds();
        } else {
            this.owner.loadRewarded(delayMillis);
        }
    }

    @Override
    public final void onAdLoaded(RewardedAd ad) {
        // The full-screen callback is attached before the ad is stored, and the request time is
        // stamped just as on failure.
        ad.setFullScreenContentCallback(this.owner.rewardedContentCallback);
        this.owner.rewardedAd = ad;
        GameContext.rewardedReady = true;
        this.owner.rewardedFailures = 0;
        AdMobManager.rewardedLoaded = true;
        GameContext.rewardedStateCode = -700;
        GameContext.rewardedRequestTime = System.currentTimeMillis();
    }
}
