/*
 * Background countdown for the rewarded ad. It waits delay milliseconds in one-second sleeps and
 * stores the whole seconds left in GameContext.rewardedWaitTimer. If rewardedTimerRunning is still
 * set at the end, it posts a RewardedDelayCallback to the launcher's UI thread.
 */
package com.vellelia.game10;

final class RewardedDelayThread extends Thread {
    final UnityAdsManager ads;
    final long delay;

    RewardedDelayThread(UnityAdsManager ads, long delay) {
        this.ads = ads;
        this.delay = delay;
    }

    @Override
    public void run() {
        super.run();
        long startTime = System.currentTimeMillis();
        // Clearing rewardedTimerRunning from elsewhere ends the loop at the next check and skips
        // the reload.
        while (delay + startTime > System.currentTimeMillis() && UnityAdsManager.rewardedTimerRunning.get()) {
            try {
                Thread.sleep(1000);
                // Integer division truncates, so 2500 ms left is shown as 2.
                GameContext.rewardedWaitTimer = (int) ((delay + startTime - System.currentTimeMillis()) / 1000l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (UnityAdsManager.rewardedTimerRunning.get()) {
            ads.launcher.runOnUiThread(new RewardedDelayCallback(this));
        }
    }
}
