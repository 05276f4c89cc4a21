package com.vellelia.game10;

final class InterstitialDelayCallback implements Runnable {
    final InterstitialDelayThread thread;

    InterstitialDelayCallback(InterstitialDelayThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        long delay = thread.delay;
        UnityAdsManager.reloadInterstitialAd(thread.ads);
        UnityAdsManager.interstitialTimerRunning.set(false);
    }
}
