/*
 * Handles the show, dismiss and failed-show events of the interstitial for the AdMobManager it is
 * given. It changes that manager's stored ad and the GameContext ready flag, and asks the manager
 * to load the next ad. Showing clears the stored ad and calls GameContext.onHide. Dismissal resets
 * the ad wait timer, schedules a load after the launcher's delay and calls GameContext.onStop. A
 * failed show can be logged and, for some codes, starts a reload.
 */
package com.vellelia.game10;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Show and dismiss callbacks for the interstitial. The stored ad is dropped once shown, so it is
 * shown only once.
 */
final class InterstitialContentCallback extends FullScreenContentCallback {

    final AdMobManager owner;

    InterstitialContentCallback(AdMobManager manager) {
        this.owner = manager;
    }

    @Override public void onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        GameContext.interstitialReady = false;
        // The next load waits getInterstitialDelay() seconds, converted to milliseconds.
        GameContext.setAdWaitTimer(0f);

        // For example, a delay of 30 requests the next load after 30 000 ms. The load is scheduled
        // before GameContext.onStop is called.
        this.owner.loadInterstitial(
                this.owner.launcher.getInterstitialDelay() * 1000
        );
        GameContext.onStop();
    }

    @Override public void onAdFailedToShowFullScreenContent(AdError error) {
        // Called when fullscreen content failed to show
        if ( AdsController.logInterstitialErrors )
            try {
                // Any Exception from logging is caught and printed, so the code-based reload below
                // still runs.
                this.owner.launcher.logEventParams(
                        "ads_interstitial_failed",
                        new String[]{"errorCode", "description", "status", "place"},
                        new Object[]{error.getCode(), error.getMessage(), this.owner.describeInitStatus(), "onAdFailedToShowFullScreenContent"}
                );
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        // For codes 0, 1 and 4, the ad is dropped and reloaded after 3 s. Any other code keeps the
        // ad and schedules nothing.
        switch ( error.getCode() ) {
            case 0:
            case 1:
            case 4: {
                // The stored ad and the ready flag are cleared together, so both report no ad
                // until a later load succeeds.
                this.owner.interstitialAd = null;
                GameContext.interstitialReady = false;
                this.owner.loadInterstitial(3000L);

                break;
            }

            default: {
                break;
            }
        }
    }

    @Override public void onAdImpression() {
        // Called when an impression is recorded for an ad.
        super.onAdImpression();
    }

    @Override public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown
        this.owner.interstitialAd = null;

        GameContext.onHide();
    }

}
