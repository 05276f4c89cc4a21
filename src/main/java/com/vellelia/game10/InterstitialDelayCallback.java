package com.vellelia.game10;

final class InterstitialDelayCallback implements Runnable {
    final InterstitialDelayThread thread;

    InterstitialDelayCallback(InterstitialDelayThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        long delay = thread.delay;
        AdsManager.reloadInterstitialAd(thread.ads);
        AdsManager.interstitialTimerRunning.set(false);
    }
}
