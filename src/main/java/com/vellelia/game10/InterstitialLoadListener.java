/*
 * Handles the result of each interstitial load request made for an AdMobManager. On success it
 * attaches the manager's content callback, stores the ad, marks it ready in AdMobManager and
 * GameContext, and zeroes the failure count. On failure it clears all of that and records the
 * error code and time. It then reloads at once on the variant path. Otherwise it counts the
 * failure, picks a retry delay, may start a connectivity check, and either schedules the retry or
 * hands over to initUnityAds.
 */
package com.vellelia.game10;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Interstitial load callback. It records the ready flag, error code and request time in
 * GameContext, and schedules retries on failure.
 */
final class InterstitialLoadListener extends InterstitialAdLoadCallback {

    final AdMobManager owner;

    InterstitialLoadListener(AdMobManager manager) {
        this.owner = manager;
    }

    @Override public void onAdFailedToLoad(LoadAdError error) {
        // All three ready markers are cleared together, so the manager, the static flag and
        // GameContext agree that no ad is held.
        this.owner.interstitialAd = null;
        AdMobManager.interstitialLoaded = false;

        GameContext.interstitialReady = false;
        GameContext.interstitialStateCode = error.getCode();
        // The time is stamped on failure as well as on success, so it marks the last answer rather
        // than the last good load.
        GameContext.interstitialRequestTime = System.currentTimeMillis();

        // Failures are reported only while logInterstitialErrors is set and the variant path is off.
        if ( AdsController.logInterstitialErrors && !AdMobManager.interstitialVariant )
            try {
                this.owner.launcher.logEventParams(
                        "ads_interstitial_failed",
                        new String[]{"errorCode", "description", "status", "place"},
                        new Object[]{ error.getCode(), error.getMessage(), this.owner.describeInitStatus(), "onAdFailedToLoad" }
                );
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        // The variant path reloads at once, with no delay and no retry counting.
        if ( AdMobManager.interstitialVariant )
            this.owner.loadInterstitialAd(false);
        else {
            // The count rises before the checks below. Failures 1, 2, 3 and 4 therefore start a
            // connectivity check on 2 and 4, and the Unity hand-over becomes possible from failure
            // 3.
            this.owner.interstitialFailures++;

            final long retryDelay;
            // Codes 0 and 3 wait 30 s (15 000 × 2); every other code waits 10 s.
            if (
                    error.getCode() == 0
                    || error.getCode() == 3
            )
                retryDelay = 15_000 * 2L;
            else
                retryDelay = 10_000L;

            // A connectivity check starts on every second failure.
            if ( this.owner.interstitialFailures % 2 == 0 ) // every 2nd retry
                new ConnectivityCheckThread(this.owner.launcher).start();

            // From the third failure on, if rewardedFailures is above 2 and the country is known,
            // initUnityAds runs and no further load is scheduled here.
            if (
                    this.owner.interstitialFailures > 2
                            && this.owner.rewardedFailures > 2
                            && this.owner.launcher.isCountryKnown()
            )
                this.owner.launcher.initUnityAds();
            else
                this.owner.loadInterstitial(retryDelay);
        }
    }

    /**
     * This is the only place interstitialFailures returns to zero, so failures keep adding up
     * across retries until an ad loads.
     */
    @Override public void onAdLoaded(InterstitialAd interstitial) {
        // The content callback is attached before the ad is stored, so any later show reports
        // back.
        interstitial.setFullScreenContentCallback(this.owner.interstitialContentCallback);

        // The ad is stored only after its callback is set, and the ready flags are raised after
        // that.
        this.owner.interstitialAd = interstitial;

        AdMobManager.interstitialLoaded = true;

        // Success restarts the failure count, so the every-second and third-failure rules begin
        // again.
        this.owner.interstitialFailures = 0;

        GameContext.interstitialReady = true;
        // A fixed code replaces any earlier failure code once a load succeeds.
        GameContext.interstitialStateCode = -700;
        GameContext.interstitialRequestTime = System.currentTimeMillis();
    }
    
}
