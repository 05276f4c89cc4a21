/*
 * Runs on the UI thread once an interstitial wait ends: it reloads the interstitial ad, then
 * clears the shared interstitialTimerRunning flag.
 */
package com.vellelia.game10;

final class InterstitialDelayCallback implements Runnable {
    final InterstitialDelayThread thread;

    InterstitialDelayCallback(InterstitialDelayThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        UnityAdsManager.reloadInterstitialAd(thread.ads);
        UnityAdsManager.interstitialTimerRunning.set(false);
    }
}
