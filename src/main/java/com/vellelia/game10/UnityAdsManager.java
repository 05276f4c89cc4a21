/*
 * Drives Unity Ads for the banner, interstitial and rewarded placements behind the AdsController
 * calls. startAds clears every flag and initializes the SDK, and its completion callback runs
 * setupAds once to build the banner view and the listeners and schedule each first load. Delayed
 * loads go through per-type timer flags and background threads, while zero delays load at once.
 * Show calls check the loaded flags, save the game and record state codes and times in
 * GameContext; a missed show requests a fresh load. onPause and onResume reload everything after
 * more than an hour away.
 */
package com.vellelia.game10;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unity Ads side of AdsController. Load flags, timer flags and the init flag are static, so every
 * instance shares them; the banner view and the listeners belong to each instance.
 */
public final class UnityAdsManager extends AdsController {

    /**
     * Cleared by startAds; showBanner and loadBannerAndInterstitialAfter read it to decide whether
     * to show or to retry.
     */
    static volatile boolean bannerLoaded;

    static volatile boolean interstitialLoaded;

    /**
     * loadRewardedNow skips a load while this is true, and showRewarded shows only when it is
     * true.
     */
    static volatile boolean rewardVideoLoaded;

    private static volatile long lastPauseTime;

    /**
     * Each timer flag allows at most one pending delay thread per ad type; it is set by
     * compareAndSet before the thread starts and cleared once the delayed load has been requested.
     */
    private static volatile AtomicBoolean bannerTimerRunning = new AtomicBoolean(false);

    static volatile AtomicBoolean interstitialTimerRunning = new AtomicBoolean(false);

    static volatile AtomicBoolean rewardedTimerRunning = new AtomicBoolean(false);

    /**
     * Guards setupAds so that one initialization builds the banner and the listeners once;
     * startAds clears it and describeStatus reports it.
     */
    private static volatile AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /**
     * Null before setupAds and after destroyBanners; every use checks for null.
     */
    BannerView banner;

    IUnityAdsLoadListener interstitialListener, rewardedListener;

    IUnityAdsShowListener interstitialShowListener, rewardedShowListener;

    /**
     * -1 means no prize is pending. showRewarded sets it just before a rewarded show, and
     * resetRewardPrize puts it back.
     */
    int rewardVideoPrize = -1;

    UnityAdsManager(AndroidLauncher launcher) {
        super(launcher);
    }

    /**
     * This does nothing until setupAds has created both rewarded listeners. -800 marks a load in
     * flight.
     */
    static void reloadRewardedAd(UnityAdsManager self) {
        if (self.rewardedListener != null && self.rewardedShowListener != null) {
            GameContext.rewardedStateCode = -800;
            GameContext.rewardedRequestTime = System.currentTimeMillis();
            UnityAds.load("Rewarded_Android", self.rewardedListener);
        }
    }

    static String describeStatus(UnityAdsManager self) {
        // Reports whether setupAds has run since the last startAds.
        return "unityads :" + adsInitialized.get();
    }

    static void resetRewardPrize(UnityAdsManager self) {
        self.rewardVideoPrize = -1;
    }

    /**
     * The delay is in milliseconds. A positive delay waits on a background thread and then loads
     * on the UI thread. If a banner timer is already pending, this request is dropped. A delay of
     * zero or less loads at once on the calling thread.
     */
    private void scheduleBanner(long delay) {

        if (delay > 0) {
            Thread bannerDelayThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // startTime is taken when the thread runs, not when scheduleBanner was called.
                    long startTime = System.currentTimeMillis();
                    // The loop rechecks the clock after every one-second sleep, so an interrupt
                    // only cuts one sleep short. The wait rounds up to whole seconds: a delay of
                    // 2500 ends after about 3 s.
                    while (delay + startTime > System.currentTimeMillis()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The load goes through runOnUiThread because BannerView is an Android view.
                    launcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (banner != null) {
                                // A banner destroyed during the wait is null here, and the load is
                                // skipped.
                                banner.load();
                            }
                            // Clearing the flag on the UI thread, after the load, lets the next
                            // delayed request start a thread.
                            bannerTimerRunning.set(false);
                        }
                    });
                }
            };
            // The thread is built before this check. If a timer is already running, it is
            // discarded without being started.
            if (bannerTimerRunning.compareAndSet(false, true))
                bannerDelayThread.start();
        } else {
            // This path leaves bannerTimerRunning alone, so a delayed load that is already pending
            // still runs later.
            if (banner != null) {
                banner.load();
            }
        }
    }

    /**
     * Uses the same scheme as the banner. A delay of zero or less clears the timer flag, which
     * makes a waiting InterstitialDelayThread exit without loading, and then loads at once.
     */
    final void scheduleInterstitial(long delay) {

        if (delay > 0) {
            // A new delay thread is built on every call and dropped unstarted while another is
            // pending, so the first pending delay wins over later, shorter ones.
            Thread interstitialDelayThread = new InterstitialDelayThread(this, delay);
            if (interstitialTimerRunning.compareAndSet(false, true)) {
                // -550: waiting for the delay to pass
                GameContext.interstitialStateCode = -550;
                GameContext.interstitialRequestTime = System.currentTimeMillis();
                GameContext.interstitialWaitTimer = -1; // filled in later, once the length of the wait is known
                interstitialDelayThread.start();
            }
        } else {
            interstitialTimerRunning.set(false);
            if (interstitialListener != null && interstitialShowListener != null) {
                // -800: loading
                GameContext.interstitialStateCode = -800;
                GameContext.interstitialRequestTime = System.currentTimeMillis();
                // Skipped before setupAds has created both listeners, which leaves the state code
                // as it was.
                UnityAds.load("Interstitial_Android", interstitialListener);
            }
        }
    }

    final void scheduleRewarded(long delay) {

        if (delay > 0) {
            // Mirrors scheduleInterstitial for the rewarded placement, with its own timer flag and
            // state fields.
            Thread rewardedDelayThread = new RewardedDelayThread(this, delay);
            if (rewardedTimerRunning.compareAndSet(false, true)) {
                // -550: waiting for the delay to pass
                GameContext.rewardedStateCode = -550;
                GameContext.rewardedRequestTime = System.currentTimeMillis();
                GameContext.rewardedWaitTimer = -1; // filled in later, once the length of the wait is known
                rewardedDelayThread.start();
            }
        } else {
            // Clearing the flag also lets the next positive delay start a new timer thread.
            rewardedTimerRunning.set(false);
            if (rewardedListener != null && rewardedShowListener != null) {
                // -800: loading
                GameContext.rewardedStateCode = -800;
                GameContext.rewardedRequestTime = System.currentTimeMillis();
                UnityAds.load("Rewarded_Android", rewardedListener);
            }
        }
    }

    /**
     * Runs once per SDK initialization, because startAds is what clears adsInitialized.
     * Delays are in seconds, and a negative delay skips that ad type. The int multiply by 1000
     * overflows above 2147483 s.
     */
    static void setupAds(UnityAdsManager self, int bannerDelay, int interstitialDelay, int rewardedDelay) {

        // Only the first caller after adsInitialized was cleared passes; repeated completion
        // callbacks do nothing.
        if (adsInitialized.compareAndSet(false, true)) {

            // BANNER

            // A second setup first destroys and detaches the banner of the first.
            self.destroyBanners();
            self.banner = new BannerView(self.launcher, "Banner_Android", UnityBannerSize.getDynamicSize(self.launcher));
            self.banner.setContentDescription("Ads Banner B0");
            self.banner.setListener(new UnityBannerListener(self));
            if (bannerDelay >= 0) {
                self.scheduleBanner(bannerDelay * 1000);
            }

            // INTERSTITIAL

            self.interstitialListener = new UnityInterstitialLoadListener(self);
            self.interstitialShowListener = new UnityInterstitialShowListener(self);
            // -900: listeners created, nothing requested yet
            GameContext.interstitialStateCode = -900;
            GameContext.interstitialRequestTime = System.currentTimeMillis();
            if (interstitialDelay >= 0) {
                // A negative delay leaves the interstitial at state -900 until a later schedule
                // call.
                self.scheduleInterstitial(interstitialDelay * 1000);
            }

            // REWARDED

            self.rewardedListener = new UnityRewardedLoadListener(self);
            self.rewardedShowListener = new UnityRewardedShowListener(self);
            // The same -900 marker as for the interstitial above.
            GameContext.rewardedStateCode = -900;
            GameContext.rewardedRequestTime = System.currentTimeMillis();
            if (rewardedDelay >= 0) {
                self.scheduleRewarded(rewardedDelay * 1000);
            }

            // Bottom-centred, wrap-content parameters place the banner along the bottom edge of
            // rootLayout.
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // A View can have only one parent, so it is detached before being added to rootLayout.
            // It starts hidden until showBanner shows it.
            if (self.banner != null) {
                if (self.banner.getParent() != null) {
                    ((ViewGroup) self.banner.getParent()).removeView(self.banner);
                }
                AndroidLauncher.rootLayout.addView(self.banner, adParams);
                self.banner.setVisibility(View.GONE);
            }
            // bannerVisible is false here even if the banner has loaded, so the height poller does
            // not measure yet.
            GameContext.bannerVisible = false;
        }
    }

    static void reloadInterstitialAd(UnityAdsManager self) {
        if (self.interstitialListener != null && self.interstitialShowListener != null) {
            GameContext.interstitialStateCode = -800;
            GameContext.interstitialRequestTime = System.currentTimeMillis();
            UnityAds.load("Interstitial_Android", self.interstitialListener);
        }
    }

    /**
     * Polls every 500 ms while the banner is visible and its height is unmeasured (bannerHeight ==
     * 0). The measurement runs on the UI thread, which stores it already scaled by scaleY.
     */
    @Override
    final void measureBanner() {
        // Each call starts its own thread. The loop ends once the banner is hidden or a height is
        // stored, so a poller started while the banner is hidden exits at once.
        Thread bannerHeightThread = new Thread() {
            @Override
            public void run() {

                while (GameContext.bannerVisible && GameContext.bannerHeight == 0) {
                    try {
                        Thread.sleep(500);
                        // A runnable is posted after every sleep, so several may queue before the
                        // first one stores a height; the recheck inside lets only the first one
                        // write.
                        launcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For a measured height of 150 px and scaleY 0.5, the stored
                                // height is 75. The checks repeat here because the banner can be
                                // hidden or destroyed between posting and running.
                                if (GameContext.bannerVisible && banner != null && GameContext.bannerHeight == 0) {
                                    // scale the measured banner height to game units
                                    GameContext.bannerHeight = (int) (banner.getMeasuredHeight() * GameContext.scaleY);
                                    int width = banner.getMeasuredWidth();
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        bannerHeightThread.start();
    }

    @Override
    final void hideBanners() {
        if (banner != null) {
            // Hiding keeps the banner in the layout, so showBanner can make it visible again
            // without a new load.
            banner.setVisibility(View.GONE);
        }
        GameContext.bannerVisible = false;
    }

    /**
     * delay is in seconds; the banner load is retried after it.
     */
    @Override
    final void loadBannerAfter(int delay) {
        // For example, 30 becomes 30000 ms, and 0 or less loads at once on the calling thread.
        scheduleBanner(delay * 1000);
    }

    /**
     * Shows the banner only once UnityBannerListener has reported a load. Resetting bannerHeight to 0
     * makes measureBanner measure the height again. Otherwise the same message is forwarded
     * with what = 2, arg1 = 0.
     */
    @Override
    final void showBanner(Message message) {
        // Both the view and a reported load are required; a banner that exists but has not loaded
        // takes the else branch.
        if (banner != null && bannerLoaded) {
            banner.setVisibility(View.VISIBLE);
            GameContext.bannerVisible = true;
            GameContext.bannerHeight = 0;
        } else {
            GameContext.bannerVisible = false;
            // The message object is reused, so its other fields reach handleAppMessage unchanged.
            message.what = 2;
            message.arg1 = 0;
            launcher.handleAppMessage(message);
        }
    }

    @Override
    final void logLoadState() {
        // tens: delay timer running, ones: ad loaded
        int interstitialCode = (interstitialTimerRunning.get() ? 10 : 0)
                + (interstitialLoaded ? 1 : 0);

        int rewardedCode = (rewardedTimerRunning.get() ? 10 : 0)
                + (rewardVideoLoaded ? 1 : 0);
        // For example, an idle timer with a loaded ad gives 1, and a pending delay with nothing
        // loaded gives 10.
        launcher.logEventParams("ads_init_status", new String[]{"status", "network", "interstitial", "rewarded"},
                new Object[]{adsInitialized.get(), "unityads", interstitialCode, rewardedCode});
    }

    /**
     * Clears all load and timer state, then reinitializes the SDK. setupAds runs from the
     * completion callback with the delays given in seconds.
     */
    @Override
    public final void startAds(int bannerDelay, int interstitialDelay, int rewardedDelay) {
        // The loaded flags are cleared first, so the show calls request loads instead of showing
        // until new loads are reported.
        bannerLoaded = false;
        interstitialLoaded = false;
        rewardVideoLoaded = false;

        // With a zero pause time, the next onResume passes the one-hour check and reloads
        // everything.
        lastPauseTime = 0;
        // The timer flags are cleared too, so the schedule calls in setupAds can start fresh delay
        // threads even while old ones still sleep.
        bannerTimerRunning.set(false);
        interstitialTimerRunning.set(false);
        rewardedTimerRunning.set(false);
        // Clearing this before initialize lets setupAds, run from the completion callback, pass
        // its compareAndSet.
        adsInitialized.set(false);

        GameContext.bannerVisible = false;
        GameContext.interstitialReady = false;
        GameContext.rewardedReady = false;
        UnityAds.initialize(launcher, "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                // The delays captured here are the ones given to this startAds call, in seconds.
                setupAds(UnityAdsManager.this, bannerDelay, interstitialDelay, rewardedDelay);
            }

            // adsInitialized stays false here, so a later successful initialization can still run
            // setupAds.
            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                Objects.toString(error);
                // The failure is only logged; no retry is scheduled from this callback.
                launcher.logEventParams("ads_init_failed", new String[]{"code", "msg", "network"}, new Object[]{error, message, "unityads",});
            }
        });
    }

    /**
     * The banner is retried only when not loaded. The interstitial is rescheduled every time.
     */
    @Override
    final void loadBannerAndInterstitialAfter(int retryDelay) {
        if (!bannerLoaded) {
            scheduleBanner(retryDelay * 1000);
        }
        scheduleInterstitial(retryDelay * 1000);
    }

    /**
     * The game is saved before showing. If nothing is loaded, the miss is logged and an immediate
     * load is requested instead.
     */
    @Override
    final void showInterstitial() {
        // Only interstitialLoaded decides here; GameContext.interstitialReady is just logged on a
        // miss.
        if (interstitialLoaded) {
            GameState.save();
            // -600: show requested
            GameContext.interstitialStateCode = -600;
            GameContext.interstitialRequestTime = System.currentTimeMillis();
            // A fresh UnityAdsShowOptions is passed each time, and the show listener created in
            // setupAds receives the outcome.
            UnityAds.show(launcher, "Interstitial_Android", new UnityAdsShowOptions(), interstitialShowListener);
            launcher.logEvent("ads_interstitial_show");
            GameContext.onInterstitialShown();
        } else {
            launcher.logEventParams("ads_interstitial_missing", new String[]{"status", "is_loaded", "loadCallback", "showCallback"},
                    new Object[]{interstitialLoaded, GameContext.interstitialReady, interstitialListener != null, interstitialShowListener != null});
            // interstitialReady is cleared, so GameContext no longer reports an interstitial as
            // ready.
            GameContext.interstitialReady = false;
            // A zero delay loads at once, after also clearing any pending interstitial timer flag.
            scheduleInterstitial(0L);
        }
    }

    /**
     * The banner leaves the layout. Once it is null, banner loads and height polling skip it.
     * setupAds recreates it only after adsInitialized is cleared.
     */
    @Override
    final void destroyBanners() {

        // The view is destroyed first, then detached from whatever parent holds it, which after
        // setupAds is rootLayout.
        if (banner != null) {
            banner.destroy();
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            banner = null;
        }
    }

    @Override
    final void onPause() {
        // Stamped on every pause; onResume compares against the latest stamp.
        lastPauseTime = System.currentTimeMillis();
    }

    /**
     * 3600000 ms is one hour since onPause last stamped lastPauseTime.
     */
    @Override
    final void onResume() {
        // Example: a pause at T and a resume at T + 3600001 ms reloads, while resuming exactly an
        // hour later does not. After startAds, the zero stamp passes.
        long currentTime = System.currentTimeMillis();
        // reload everything if more than an hour has passed
        if ((lastPauseTime + 3600000L) < currentTime) {
            // Zero delays load at once: the banner on this thread, and the interstitial and
            // rewarded ads only if their listeners exist.
            scheduleBanner(0L);
            scheduleInterstitial(0L);
            scheduleRewarded(0L);
        }
    }

    /**
     * Requests a rewarded load only if none is already loaded.
     */
    @Override
    final void loadRewardedNow() {
        if (!rewardVideoLoaded) {
            // Because of this check, a rewarded ad that is already loaded is never replaced by
            // this call.
            scheduleRewarded(0);
        }
    }

    @Override
    final void loadRewardedAfter(int rewardedDelay) {
        // Seconds become milliseconds; a delay of zero or less loads at once.
        scheduleRewarded(rewardedDelay * 1000);
    }

    /**
     * prize is stored before show, so it is set by the time the show listener runs. A missing ad
     * logs the miss and triggers an immediate load.
     */
    @Override
    final void showRewarded(int prize) {
        // Only rewardVideoLoaded decides here; GameContext.rewardedReady is just logged on a miss.
        if (rewardVideoLoaded) {
            GameState.save();
            // rewardedReady is cleared as the show is requested, before any listener callback.
            GameContext.rewardedReady = false;
            // -600: show requested
            GameContext.rewardedStateCode = -600;
            GameContext.rewardedRequestTime = System.currentTimeMillis();
            rewardVideoPrize = prize;
            UnityAds.show(launcher, "Rewarded_Android", new UnityAdsShowOptions(), rewardedShowListener);
            // The prize is logged as the event id.
            launcher.logEventParam("ads_rewarded_show", "id", prize);
        } else {
            launcher.logEventParams("ads_rewarded_missing", new String[]{"status", "is_loaded", "network"}, new Object[]{rewardVideoLoaded, GameContext.rewardedReady, "unity",});
            // A miss clears rewardedReady and requests an immediate load, which also clears the
            // rewarded timer flag.
            GameContext.rewardedReady = false;
            scheduleRewarded(0);
        }
    }
}
