/*
 * Sets out what each ad network manager must do for AndroidLauncher. The game posts numbered
 * messages from -1 to 8, each matching one abstract method here, and activity lifecycle events map
 * to onPause, onResume and destroyBanners. Every subclass inherits the launcher reference, the two
 * failure counters and the three static logging switches. startAds resets the ad state and begins
 * the delayed loads that the message handlers then act on.
 */
package com.vellelia.game10;

import android.os.Message;

/**
 * Base of the two ad networks' managers: AdMobManager and UnityAdsManager.
 * AndroidLauncher keeps one in adsController and hands it the game's ad messages.
 */
public abstract class AdsController {

    /**
     * Copied from the config's log.error.banner, log.error.interstitial and log.error.rewarded by
     * AndroidLauncher: load and show failures of that ad kind are logged only while set.
     */
    static volatile boolean logBannerErrors;
    /**
     * Like logBannerErrors, these are volatile, so a value written on one thread is visible to
     * reads on any other thread without extra locking.
     */
    static volatile boolean logInterstitialErrors;
    static volatile boolean logRewardedErrors;

    /**
     * Final and set once by the constructor, so a manager stays bound to the launcher that created
     * it.
     */
    final AndroidLauncher launcher;

    /**
     * AdMobManager's counts of interstitial and rewarded load failures in a row; each success
     * resets its own.
     */
    int interstitialFailures;
    /**
     * Both start at 0 for a new manager instance.
     */
    int rewardedFailures;

    /**
     * Package-private, so managers can only be created from within this package, and each is tied
     * to one launcher.
     */
    AdsController(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * Resets the ad state and starts the network; each delay, in seconds, is the wait before the
     * first load of that kind, and a negative one skips it.
     */
    public abstract void startAds(int bannerDelay, int interstitialDelay, int rewardedDelay);

    /** Message -1: logs the load state of each ad kind. */
    abstract void logLoadState();

    /** Message 0: shows a loaded banner, or passes the message back as 2 when none is loaded. */
    abstract void showBanner(Message message);

    /** Message 1: hides the banners. */
    abstract void hideBanners();

    /** Message 2: loads a banner after delay seconds. */
    abstract void loadBannerAfter(int delay);

    /** Message 3: measures the visible banner's height into GameContext.bannerHeight. */
    abstract void measureBanner();

    /** Message 4: shows the interstitial, or reloads it when none is loaded. */
    abstract void showInterstitial();

    /** Message 5: loads the banner (while none is loaded) and the interstitial after delay seconds. */
    abstract void loadBannerAndInterstitialAfter(int delay);

    /** Message 6: shows the rewarded ad for the game's reward id. */
    abstract void showRewarded(int id);

    /** Message 7: loads the rewarded ad after delay seconds. */
    abstract void loadRewardedAfter(int delay);

    /** Message 8: loads the rewarded ad at once unless one is held. */
    abstract void loadRewardedNow();

    /** Activity destroyed, ads restarted or replaced: destroys and detaches the banners. */
    abstract void destroyBanners();

    /** Activity paused. */
    abstract void onPause();

    /** Activity resumed: reloads everything when the pause lasted over an hour. */
    abstract void onResume();
}
