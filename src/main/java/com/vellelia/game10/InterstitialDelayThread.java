/*
 * Background countdown for the interstitial ad. It waits delay milliseconds in one-second sleeps
 * and stores the whole seconds left in GameContext.interstitialWaitTimer. If
 * interstitialTimerRunning is still set at the end, it posts an InterstitialDelayCallback to the
 * launcher's UI thread.
 */
package com.vellelia.game10;

final class InterstitialDelayThread extends Thread {
    final UnityAdsManager ads;
    final long delay;

    InterstitialDelayThread(UnityAdsManager ads, long delay) {
        this.ads = ads;
        this.delay = delay;
    }

    @Override
    public void run() {
        super.run();
        long startTime = System.currentTimeMillis();
        // Clearing interstitialTimerRunning from elsewhere ends the loop at the next check and
        // skips the reload.
        while (delay + startTime > System.currentTimeMillis() && UnityAdsManager.interstitialTimerRunning.get()) {
            try {
                Thread.sleep(1000);
                // With delay 5000, about 4000 ms remain after the first sleep, so the timer shows
                // 4.
                GameContext.interstitialWaitTimer = (int) ((delay + startTime - System.currentTimeMillis()) / 1000l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (UnityAdsManager.interstitialTimerRunning.get()) {
            ads.launcher.runOnUiThread(new InterstitialDelayCallback(this));
        }
    }
}
