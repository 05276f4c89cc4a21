/*
 * Drives the Google Mobile Ads SDK for the game. startAds resets every static flag and timer,
 * starts SDK initialization and arms a fallback, and initAds then builds the two banner views and
 * the load and show callbacks and schedules the first loads. Delayed loads wait on background
 * threads guarded by AtomicBoolean flags, and each SDK or view call they make is posted back to
 * the UI thread. Load and show steps report through GameContext state codes and request times, and
 * a show with nothing held logs the state and reloads at once.
 */
package com.vellelia.game10;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns two bottom-centred banners plus one interstitial and one rewarded ad. Most state is static,
 * so it is shared by every instance and stays set until startAds resets it.
 */
public final class AdMobManager extends AdsController {

    /**
     * Zero value used to reset rewardedFailures and as arg1 of the message showBanner passes on
     * when no banner has content.
     */
    public static final int NONE = 0;

    /**
     * Created by initAds and nulled by destroyBanners; every use checks for null because timer
     * threads and UI-thread posts may run after the views are gone.
     */
    protected AdView firstBanner = null;
    protected AdView secondBanner = null;

    /**
     * Read by showInterstitial, which shows it when non-null and otherwise logs the state and
     * reloads.
     */
    protected volatile InterstitialAd interstitialAd = null;
    protected InterstitialAdLoadCallback interstitialLoadCallback = null;
    protected FullScreenContentCallback interstitialContentCallback = null;

    /**
     * Read by showRewarded and loadRewardedNow; a null here means no rewarded ad is held.
     */
    protected volatile RewardedAd rewardedAd = null;
    protected RewardedAdLoadCallback rewardedLoadCallback = null;
    protected FullScreenContentCallback rewardedContentCallback = null;

    /**
     * The loaded flags decide which banner showBanner picks and give the units digit in
     * logLoadState; all are static, so startAds clears them for every instance.
     */
    static volatile boolean firstBannerLoaded;
    static volatile boolean secondBannerLoaded;
    static volatile boolean interstitialLoaded;
    static volatile boolean rewardedLoaded;
    /**
     * Record the prime argument of the last interstitial and rewarded request.
     */
    static volatile boolean interstitialVariant;
    static volatile boolean rewardedVariant;

    /**
     * Milliseconds from System.currentTimeMillis at the last onPause; 0 after startAds.
     */
    private static volatile long lastPauseTime;

    /**
     * Lets only one delayed second-banner load wait at a time; calls made during the wait are
     * dropped.
     */
    private static volatile AtomicBoolean secondBannerLoadPending = new AtomicBoolean(false);
    /**
     * Set while a delayed interstitial load waits. Clearing it cancels the wait without loading.
     */
    private static volatile AtomicBoolean interstitialTimerActive = new AtomicBoolean(false);
    /**
     * Same role as interstitialTimerActive, for the rewarded ad's delayed load.
     */
    private static volatile AtomicBoolean rewardedTimerActive = new AtomicBoolean(false);
    /**
     * Lets initAds run once per cycle; startAds clears it before reinitializing.
     */
    private static volatile AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Id of the rewarded show in progress, or -1 when none. RewardEarnedListener clears it once the
     * reward is earned.
     */
    int pendingRewardId = -1;
    
    AdMobManager(AndroidLauncher activity) {
        super(activity);
    }

    /**
     * Runs at most once until initStarted is cleared, whether called from SDK completion (source
     * 1) or the timed fallback (source -1). Delays are in seconds: a negative value skips that
     * initial load and zero loads at once.
     */
    static void initAds(AdMobManager adManager, int bannerDelay, int interstitialDelay, int rewardedDelay, int source) {
        // The SDK callback and the fallback handler can both reach this line; only the caller that
        // flips the flag from false to true continues, the other returns at once.
        if (!initStarted.compareAndSet(false, true)) return;

        adManager.launcher.logEventParam("ads_init", "stage", source);

        List<String> testDeviceIds = Arrays.asList(
                "YOUR_TEST_DEVICE_ID_1",
                "YOUR_TEST_DEVICE_ID_2",
                "YOUR_TEST_DEVICE_ID_3",
                "YOUR_TEST_DEVICE_ID_4");
        // The configuration is set before any AdView is built, so every request made afterwards
        // carries the test device list.
        RequestConfiguration config = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(config);

        // A second run first destroys and detaches the banners of the first.
        adManager.destroyBanners();

        adManager.firstBanner = new AdView(adManager.launcher);
        adManager.firstBanner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_0");
        // Both banners take their size from the launcher, so they match and can swap in the same
        // spot.
        adManager.firstBanner.setAdSize(adManager.launcher.getAdSize());
		adManager.firstBanner.setContentDescription("Ads Banner B0");

		adManager.firstBanner.setAdListener(new BannerAnalyticsListener(adManager));

        adManager.secondBanner = new AdView(adManager.launcher);
        adManager.secondBanner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_1");
        adManager.secondBanner.setAdSize(adManager.launcher.getAdSize());
        adManager.secondBanner.setContentDescription("Ads Banner B1");

        adManager.secondBanner.setAdListener(new BannerRetryListener(adManager));

		// Only the second banner gets a load request here.
		if (bannerDelay >= 0) {
	        // Seconds become milliseconds: a bannerDelay of 3 waits about 3000 ms, and 0 loads at
	        // once.
	        adManager.loadSecondBanner(bannerDelay * 1000);
		}

        // Both callbacks must exist before loading, since loadInterstitialAd does nothing while
        // either is null.
        adManager.interstitialLoadCallback = new InterstitialLoadListener(adManager);
        adManager.interstitialContentCallback = new InterstitialContentCallback(adManager);
        // -900 is written when the callbacks are freshly created; later steps write -550 when a
        // timer starts, -800 when a request is sent and -600 when a show is called.
        GameContext.interstitialStateCode = -900;
        // Each state code is paired with a fresh request time.
        GameContext.interstitialRequestTime = System.currentTimeMillis();

		if (interstitialDelay >= 0) {
	        adManager.loadInterstitial(interstitialDelay * 1000);
		}

        adManager.rewardedLoadCallback = new RewardedLoadListener(adManager);
        adManager.rewardedContentCallback = new RewardedContentCallback(adManager);
        GameContext.rewardedStateCode = -900;
        GameContext.rewardedRequestTime = System.currentTimeMillis();

		if (rewardedDelay >= 0) {
	        // With a rewardedDelay of 10 the timer ticks about ten times, counting
	        // rewardedWaitTimer 9, 8 and so on down to 0, since the integer division truncates a
	        // small negative remainder to 0.
	        adManager.loadRewarded(rewardedDelay * 1000);
		}

        // Both banners share these params, so they take the same bottom-centred spot. They start
        // GONE, and showBanner makes at most one visible.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		if (adManager.firstBanner != null) {
	        // addView rejects a view that already has a parent, so it is detached first.
	        if (adManager.firstBanner.getParent() != null) {
				((ViewGroup)adManager.firstBanner.getParent()).removeView(adManager.firstBanner);
	        }

	        // Added last, over the game view, so the banners sit on top of it at the bottom edge.
	        AndroidLauncher.rootLayout.addView(adManager.firstBanner, layoutParams);
			adManager.firstBanner.setVisibility(View.GONE);
		}

		if (adManager.secondBanner != null) {
	        if (adManager.secondBanner.getParent() != null) {
				((ViewGroup)adManager.secondBanner.getParent()).removeView(adManager.secondBanner);
	        }

	        AndroidLauncher.rootLayout.addView(adManager.secondBanner, layoutParams);
			adManager.secondBanner.setVisibility(View.GONE);
		}

		// Both banners start hidden, so the flag stays false until showBanner makes one visible.
		GameContext.bannerVisible = false;
    }

    /**
     * Builds one line per adapter, e.g. "[0] name: READY, description\n". Returns an empty string
     * when no adapters are listed, and "status==null" when the SDK returns no status.
     */
    static String describeInitStatus() {
        String statusLog = "";

        InitializationStatus status = MobileAds.getInitializationStatus();

        if (status != null) {
            int id = 0;

            // Adapters are numbered from 0 in the map's iteration order.
            for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet()) {
                statusLog = statusLog + "[" + (id++) + "] " + entry.getKey() + ": " + entry.getValue().getInitializationState().name() + ", " + entry.getValue().getDescription() + "\n";
            }
        } else {
            statusLog = "status==null";
        }

        return statusLog;
    }

    /**
     * consentStatus 1 gets a plain request. Any other value adds the AdMob "npa"="1" extra, which
     * asks for non-personalized ads.
     */
    final AdRequest buildAdRequest() {
        AdRequest adRequest;

        // Called for every load, so a change to consentStatus takes effect with the next request.
        if (launcher.consentStatus == 1) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();

            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }

        return adRequest;
    }

    /**
     * A positive delay waits on a background thread and is rounded up to whole seconds: 1500 ms
     * sleeps twice, about 2000 ms. Zero or less loads now.
     */
    final void loadSecondBanner(long delayMs) {
        if (delayMs > 0) {
            Thread timerThread = new Thread() {
                @Override
                public final void run() {
                    super.run();

                    final long startTime = System.currentTimeMillis();
                    long currentTime = startTime;

                    while (startTime + delayMs > currentTime) {
                        // An interrupt is only printed; the loop rechecks the clock and keeps
                        // waiting until the deadline passes.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        currentTime = System.currentTimeMillis();
                    }

                    // AdView must be used on the UI thread. The null check covers destroyBanners
                    // having run during the wait.
                    launcher.runOnUiThread(
                    	new Runnable() {
                            @Override
                            public final void run() {
                                if (secondBanner != null) {
                                	secondBanner.loadAd(buildAdRequest());
                                }

                                // Cleared only after the load call, on the UI thread, so calls
                                // made before then are still dropped.
                                secondBannerLoadPending.set(false);
                            }

                        }
                    );
                }

            };

            // The thread is built on every call but started only by the call that wins the flag.
            if (secondBannerLoadPending.compareAndSet(false, true)) {
                timerThread.start();
            }
        } else {
            // An immediate load ignores secondBannerLoadPending, so it can run while a delayed
            // load waits, and that timer still loads once more when it ends.
            if (secondBanner != null) {
            	secondBanner.loadAd(buildAdRequest());
            }
        }
    }

    /**
     * Uses the same timing as loadSecondBanner, but the wait can be cancelled and reports progress
     * through GameContext.interstitialWaitTimer.
     */
    final void loadInterstitial(long delayMs) {
        if (delayMs > 0) {
            Thread timerThread = new Thread() {
                @Override
                public final void run() {
                    super.run();

                    final long startTime = System.currentTimeMillis();
                    long currentTime = startTime;

                    // Checking the flag on each tick lets a later immediate load stop this wait
                    // within about a second.
                    while (startTime + delayMs > currentTime && interstitialTimerActive.get()) {
                        try {
                            Thread.sleep(1000);

                            // Remaining whole seconds; a 5000 ms delay reads 4 after the first
                            // tick and -1 before it.
                            GameContext.interstitialWaitTimer = (int)((startTime + delayMs - System.currentTimeMillis()) / 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        currentTime = System.currentTimeMillis();
                    }

                    // The load is skipped if the flag was cleared during the wait, e.g. by an
                    // immediate load.
                    if (interstitialTimerActive.get()) {
                        launcher.runOnUiThread(
                        	new Runnable() {
                                @Override
                                public final void run() {
                                	// Runs on the UI thread, then frees the flag so the next
                                	// delayed call can start a timer.
                                	loadInterstitialAd(true);

                                	interstitialTimerActive.set(false);
                                }

                            }
                        );
                    }
                }

            };

            // The flag is set before start so the thread's loop sees it true. A call made while a
            // timer waits is ignored.
            if (interstitialTimerActive.compareAndSet(false, true)) {
                // The state code and request time are written only when this call actually starts
                // a timer; a dropped call leaves them as they were.
                GameContext.interstitialStateCode = -550;
                GameContext.interstitialRequestTime = System.currentTimeMillis();
                GameContext.interstitialWaitTimer = -1;

                timerThread.start();
            }
        } else {
        	// Clearing the flag first makes any waiting timer exit without loading a second time.
        	interstitialTimerActive.set(false);

        	loadInterstitialAd(true);
        }
    }

    /**
     * Mirrors loadInterstitial for the rewarded ad, with its own flag and GameContext fields.
     */
    final void loadRewarded(long delayMs) {
        if (delayMs > 0) {
            Thread timerThread = new Thread() {
                @Override
                public final void run() {
                    super.run();

                    final long startTime = System.currentTimeMillis();
                    long currentTime = startTime;

                    // The flag check lets an immediate rewarded load cancel this wait, as for the
                    // interstitial.
                    while (startTime + delayMs > currentTime && rewardedTimerActive.get()) {
                        try {
                            Thread.sleep(1000);

                            GameContext.rewardedWaitTimer = (int)((startTime + delayMs - System.currentTimeMillis()) / 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        currentTime = System.currentTimeMillis();
                    }

                    if (rewardedTimerActive.get()) {
                        launcher.runOnUiThread(
                        	new Runnable() {
                                @Override
                                public final void run() {
                                	loadRewardedAd(true);

                                	// Cleared after the request is sent, so a delayed call
                                	// arriving earlier is still dropped.
                                	rewardedTimerActive.set(false);
                                }

                            }
                        );
                    }
                }

            };

            if (rewardedTimerActive.compareAndSet(false, true)) {
                GameContext.rewardedStateCode = -550;
                GameContext.rewardedRequestTime = System.currentTimeMillis();
                GameContext.rewardedWaitTimer = -1;

                timerThread.start();
            }
        } else {
        	// Cancels any waiting rewarded timer before the immediate request, so the ad is not
        	// requested a second time when that timer ends.
        	rewardedTimerActive.set(false);

        	loadRewardedAd(true);
        }
    }

    /**
     * Does nothing until initAds has created both callbacks. prime picks which of the two ad units
     * is requested and is kept in interstitialVariant; every call in this class passes true.
     */
    final void loadInterstitialAd(boolean prime) {
        if (interstitialLoadCallback != null && interstitialContentCallback != null) {
            // -800 marks the request as sent; interstitialLoadCallback receives its result.
            GameContext.interstitialStateCode = -800;
            GameContext.interstitialRequestTime = System.currentTimeMillis();

            interstitialVariant = prime;

            if (interstitialVariant) {
                InterstitialAd.load(launcher, "YOUR_INTERSTITIAL_AD_UNIT_ID_0", buildAdRequest(), interstitialLoadCallback);
            } else {
                InterstitialAd.load(launcher, "YOUR_INTERSTITIAL_AD_UNIT_ID_1", buildAdRequest(), interstitialLoadCallback);
            }
        }
    }

    /**
     * Same as loadInterstitialAd, for the rewarded ad units.
     */
    final void loadRewardedAd(boolean prime) {
        if (rewardedLoadCallback != null && rewardedContentCallback != null) {
            // -800 marks the request as sent; rewardedLoadCallback receives its result.
            GameContext.rewardedStateCode = -800;
            GameContext.rewardedRequestTime = System.currentTimeMillis();

            rewardedVariant = prime;

            if (rewardedVariant) {
                RewardedAd.load(launcher, "YOUR_REWARDED_AD_UNIT_ID_0", buildAdRequest(), rewardedLoadCallback);
            } else {
                RewardedAd.load(launcher, "YOUR_REWARDED_AD_UNIT_ID_1", buildAdRequest(), rewardedLoadCallback);
            }
        }
    }

    @Override
    final void measureBanner() {
        // Polls every 500 ms on a background thread while a banner is visible but not yet
        // measured; the measuring is posted to the UI thread because views are read there.
        new Thread() {
            @Override
            public final void run() {
                // The loop also ends as soon as bannerVisible turns false. The UI thread stores
                // the height already scaled, so the loop never sees an unscaled one.
                while (GameContext.bannerVisible && GameContext.bannerHeight == 0) {
                    try {
                        Thread.sleep(500);

                        launcher.runOnUiThread(
                        	new Runnable() {
                                @Override
                                public final void run() {
                                    if (GameContext.bannerVisible) {
                                        // The first banner is tried first and the second only if
                                        // the height is still 0; with a measured height of 150 px
                                        // and scaleY 0.5, bannerHeight becomes 75.
                                        if (firstBanner != null && GameContext.bannerHeight == 0) {
                                    		GameContext.bannerHeight = (int)(firstBanner.getMeasuredHeight() * GameContext.scaleY);
                                        	firstBanner.getMeasuredWidth();
                                        }

                                        if (secondBanner != null && GameContext.bannerHeight == 0) {
                                    		GameContext.bannerHeight = (int)(secondBanner.getMeasuredHeight() * GameContext.scaleY);
                                        	secondBanner.getMeasuredWidth();
                                        }
                                    }
                                }
                            }
                        );
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    final void hideBanners() {
        // Pausing as well as hiding stops the hidden views from refreshing; showBanner resumes the
        // one it shows.
        if (firstBanner != null) {
    		firstBanner.setVisibility(View.GONE);
    		firstBanner.pause();
        }

        if (secondBanner != null) {
    		secondBanner.setVisibility(View.GONE);
    		secondBanner.pause();
        }

        GameContext.bannerVisible = false;
    }

    @Override
    public final void startAds(int bannerDelay, int interstitialDelay, int rewardedDelay) {

        // All static state is cleared before initialize, so a repeated call starts a fresh cycle
        // in which initAds may run again.
        interstitialFailures = 0;

        rewardedFailures = NONE;

        firstBannerLoaded = false;
        secondBannerLoaded = false;

        interstitialLoaded = false;
        rewardedLoaded = false;

        interstitialVariant = false;
        rewardedVariant = false;

        lastPauseTime = 0;

        // Clearing the timer flags makes a waiting interstitial or rewarded timer leave its loop
        // without loading; the second-banner timer has no such check and still loads when it ends.
        secondBannerLoadPending.set(false);
        interstitialTimerActive.set(false);
        rewardedTimerActive.set(false);
        initStarted.set(false);

        GameContext.bannerVisible = false;
        GameContext.interstitialReady = false;
        GameContext.rewardedReady = false;

        // The SDK callback and the fallback below capture the same three delays, so whichever runs
        // initAds first uses the same values.
        MobileAds.initialize(
        	launcher,
        	new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus status) {
                    // Source 1 marks the SDK-callback path in the "ads_init" event.
                    initAds(AdMobManager.this, bannerDelay, interstitialDelay, rewardedDelay, 1);
				}

		    }
        );

        // Fallback: initialize the ads anyway if the SDK has not reported completion after several checks
        final Handler handler = new Handler(Looper.getMainLooper());

        // The runnable keeps its attempt count in its own field and reposts itself on the main
        // looper, the first time after 2000 ms.
        handler.postDelayed(
        	new Runnable() {
                int attempts = 0;

                @Override
                public final void run() {
                    // Reposts itself five times at 2000 ms, so the final check runs about 12 s
                    // after this call. initAds still guards against a second run.
                    if (attempts < 5) {
                        attempts++;
                        handler.postDelayed(this, 2000);
                    } else {
                        if (!initStarted.get()) {
                            initAds(AdMobManager.this, bannerDelay, interstitialDelay, rewardedDelay, -1);
                        }
                    }
                }
            }, 2000);
    }

    @Override
    final void showRewarded(int id) {

        // The game is saved and the reward id recorded before show, because the reward callback
        // reads pendingRewardId.
        if (rewardedAd != null) {
            GameState.save();

            // rewardedReady drops to false before the show call, and -600 with a fresh time marks
            // the show in progress.
            GameContext.rewardedReady = false;
            GameContext.rewardedStateCode = -600;
            GameContext.rewardedRequestTime = System.currentTimeMillis();
            pendingRewardId = id;

            rewardedAd.show(
            	launcher,
            	new RewardEarnedListener(this)
            );

            // Logged as soon as show returns, not when the ad closes.
            launcher.logEventParam("ads_rewarded_show", "id", id);
        } else {
            // Logs why nothing could be shown, then requests an immediate reload.
            launcher.logEventParams("ads_rewarded_missing", new String[] { "status", "is_loaded", "loadCallback", "showCallback" }, new Object[] {
                describeInitStatus(),
                GameContext.rewardedReady,
                rewardedLoadCallback != null,
                rewardedContentCallback != null
            });

            GameContext.rewardedReady = false;

            loadRewarded(0);
        }
    }

    @Override
    final void showInterstitial() {
        // Follows the same pattern as showRewarded for the interstitial: save, record state,
        // show, then log.
        if (interstitialAd != null) {
            // Saving before the show means progress is stored even if the ad covers the app for a
            // long time.
            GameState.save();
            GameContext.interstitialStateCode = -600;
            GameContext.interstitialRequestTime = System.currentTimeMillis();

            interstitialAd.show(launcher);

            launcher.logEvent("ads_interstitial_show");

            // Runs right after show returns, before the ad closes.
            GameContext.onInterstitialShown();
        } else {
            // Logs why nothing could be shown, then requests an immediate reload.
            launcher.logEventParams(
            	"ads_interstitial_missing",
            	new String[] { "status", "is_loaded", "loadCallback", "showCallback" },
            	new Object[] {
            		describeInitStatus(),
                	GameContext.interstitialReady,
                	interstitialLoadCallback != null,
                	interstitialContentCallback != null
            	}
            );

            GameContext.interstitialReady = false;

            loadInterstitial(0);
        }
    }

    @Override
    final void showBanner(Message message) {
        // The second banner wins when both have content, and the first shows only when the second
        // has none, so at most one banner is visible.
        if (secondBanner != null && secondBannerLoaded) {
            if (firstBanner != null) {
                firstBanner.setVisibility(View.GONE);
                firstBanner.pause();
            }

            secondBanner.resume();
            secondBanner.setVisibility(View.VISIBLE);

            GameContext.bannerVisible = true;
            // Height goes back to 0 so that a measureBanner poll measures the banner now shown.
            GameContext.bannerHeight = 0;

        } else if (firstBanner != null && firstBannerLoaded) {
            if (secondBanner != null) {
                secondBanner.setVisibility(View.GONE);
                secondBanner.pause();
            }

            firstBanner.resume();
            firstBanner.setVisibility(View.VISIBLE);

            GameContext.bannerVisible = true;
            GameContext.bannerHeight = 0;

            // While the first banner shows, a fresh second banner is requested.
            if (secondBanner != null) {
                secondBanner.loadAd(buildAdRequest());
            }
        } else {
            // No banner has content, so the message is rewritten to what 2 with NONE and passed to
            // the launcher.
            GameContext.bannerVisible = false;

            message.what = 2;
            message.arg1 = NONE;

            launcher.handleAppMessage(message);
        }
    }

    @Override
    final void loadBannerAfter(int delay) {
        // The delay arrives in seconds.
        loadSecondBanner(delay * 1000);
    }

    @Override
    final void logLoadState() {
        // The tens digit is 1 while a delayed load waits and the units digit is 1 once loaded: 11
        // means both, and 1 means loaded with no timer.
        int interstitialStatus = (interstitialTimerActive.get() ? 10 : 0) + (interstitialLoaded ? 1 : 0);
        int rewardedStatus = (rewardedTimerActive.get() ? 10 : 0) + (rewardedLoaded ? 1 : 0);

        launcher.logEventParams(
        	"ads_init_status",
        	new String[] { "status", "network", "interstitial", "rewarded" },
        	new Object[] {
        		describeInitStatus(),
        		"admob2",
        		interstitialStatus,
        		rewardedStatus
        	}
        );
    }

    @Override
    final void destroyBanners() {
        // The views leave the layout, and fields are nulled so later timers and handlers skip the
        // destroyed views.
        if (firstBanner != null) {
            // destroy runs before the view leaves the layout; each branch runs only once, because
            // the field is then null.
            firstBanner.destroy();
            if (firstBanner.getParent() != null)
                ((ViewGroup) firstBanner.getParent()).removeView(firstBanner);
            firstBanner = null;
        }

        if (secondBanner != null) {
            secondBanner.destroy();
            if (secondBanner.getParent() != null)
                ((ViewGroup) secondBanner.getParent()).removeView(secondBanner);
            secondBanner = null;
        }
    }

    @Override
    final void onResume() {
        // Both banners are resumed, even a hidden one; the next showBanner or hideBanners call
        // pauses the one that is not shown.
        if (firstBanner != null) {
            firstBanner.resume();
        }

        if (secondBanner != null) {
            secondBanner.resume();
        }

        long currentTime = System.currentTimeMillis();

        // Reloads everything when more than an hour has passed since onPause. After 61
        // minutes it reloads; after 10 it only resumes. A lastPauseTime of 0 after a reset always
        // reloads.
        if (lastPauseTime + 60 * 60 * 1000 < currentTime) {
            // The two immediate loads after it also cancel any waiting timers before requesting.
            loadSecondBanner(0);
            loadInterstitial(0);
            loadRewarded(0);
        }
    }

    @Override
    final void onPause() {
        // onResume reads this to decide whether to reload.
        lastPauseTime = System.currentTimeMillis();

        if (firstBanner != null) {
            firstBanner.pause();
        }

        if (secondBanner != null) {
            secondBanner.pause();
        }
    }

    @Override
    final void loadBannerAndInterstitialAfter(int delay) {
        // A banner is requested only while neither banner has content; the interstitial is always
        // rescheduled.
        if (!firstBannerLoaded && !secondBannerLoaded) {
            // With delay 0 both load at once; with 5, each waits about 5000 ms on its own timer
            // thread.
            loadSecondBanner(delay * 1000);
        }

        loadInterstitial(delay * 1000);
    }

    @Override
    final void loadRewardedNow() {
        // Loads at once only when no rewarded ad is held.
        if (rewardedAd == null) {
            loadRewarded(0);
        }
    }

    @Override
    final void loadRewardedAfter(int delay) {
        // A call made while a rewarded timer waits is dropped unless delay is 0 or less, which
        // cancels the timer and loads at once.
        loadRewarded(delay * 1000);
    }

}
