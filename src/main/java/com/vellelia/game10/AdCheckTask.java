/*
 * Copies GameContext.rewardedReady into GameContext.adReady when run, so the rewarded ad's
 * readiness alone decides that flag.
 */
package com.vellelia.game10;

/**
 * Started by GameContext.isAdReady on its own thread: an ad can be offered once the rewarded ad
 * is loaded.
 */
final class AdCheckTask implements Runnable {

    @Override
    public void run() {
        GameContext.adReady = GameContext.rewardedReady;
    }
}
