/*
 * Hosts the libGDX game and wires it to ads, analytics, consent, billing, the install referrer and
 * a remote properties file. onCreate works out the language and GL settings, builds GameContext
 * and its view, and counts runs. It also starts a background thread that reads the CPU layout, the
 * country, an /etc/hosts hint and the config, then queues promos and news. Game code reaches back
 * through LauncherBridge, whose handler delivers messages to handleAppMessage on the main thread.
 * Ads start through initAds once both configLoaded and consentDone are true, or when a one-second
 * status loop gives up waiting. Most state is static and shared with the config thread, which is
 * why many fields are volatile.
 */
package com.vellelia.game10;

import analytics.EventTracker;
import analytics.EventTrackerClient;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.internal.consent_sdk.zzd;
import com.google.android.gms.internal.consent_sdk.zzk;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vellelia.stack.breaker.R;

import consent.ConsentRequest;
import crashlog.CrashLogger;
import referrer.ReferrerClient;
import referrer.ReferrerDetails;
import support.DexLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidLauncher extends AndroidApplication {
    /**
     * Stays -1 until onCreate reads the package's versionCode; sendRunStats reports it as
     * version_code.
     */
    private static int versionCode = -1;
    /**
     * Written by ReferrerStateListener: 0 means no answer yet, 1 ok, 2 not supported, 3
     * unavailable, 4 disconnected. Message 102 turns it into a traffic.uri label when no referrer
     * string is available.
     */
    static volatile int referrerStatus = 0;
    /**
     * A single static BillingManager is shared by every launcher instance; billing starts only
     * after the analytics device id is known.
     */
    private static BillingManager purchaseManager = new BillingManager();
    /**
     * Set from the config key ab.test.01. initAds draws a random number between 0 and 1 and picks
     * variant 0 when the draw is below this factor.
     */
    protected float abTestFactor = -1; // -1 disables the A/B test
    /**
     * 0 or 1 after a draw, and -1 when the test is off; it is logged with every ab.test.01 event.
     */
    protected int abTestVariant = -1;
    /**
     * Set to 1 in this class when no consent is needed or when the ads wait runs out; it is
     * reported as consent_status on each stop.
     */
    protected int consentStatus = -1; // unknown

    /**
     * Written by the config thread when the country code starts with "ru", and read by initAds on
     * the main thread. When true, initAds picks UnityAdsManager instead of the A/B choice. The
     * device language plays no part in it.
     */
    public volatile boolean russianUser = false;
    /**
     * Stays null until onCreate gets the instance. Each logging method checks for null, so events
     * sent before that, or after a failed getInstance, reach only EventTracker.
     */
    private FirebaseAnalytics firebaseAnalytics = null;
    private static LauncherBridge gameBridge;
    private static GameContext game;
    private static Context appContext;
    /**
     * -1 when /etc/hosts could not be opened, 0 when it was read without a match, and 1 when an
     * uncommented line mentions admob. It is reported as adblock in the App.Start event.
     */
    private static int adblockDetected = -1;
    protected static RelativeLayout rootLayout;
    /**
     * The number of earlier launches, read from preferences in onCreate before the stored value is
     * increased. 0 marks the first launch.
     */
    private static volatile long runCount;
    /**
     * Built with the pattern %d%02d%02d from year, month and day, so month 3 and day 7 end the
     * number in 0307. It is saved on the first launch and read back on later ones.
     */
    private static volatile long firstRunDate;
    /**
     * Set in onCreate and again in each onStart; onStop subtracts it from the current time to get
     * run.seconds.
     */
    private static volatile long sessionStartTime;
    /**
     * True from onStop until the next onStart. It lets sendRunStats include the first-session
     * fields during the first launch once that session has ended.
     */
    private static volatile boolean stopped;
    /**
     * -1 means auto mode and 0 means off. Message 102 saves it under the preference key
     * multisample, and the next onCreate reads that key back.
     */
    private static int multisampleLevel = 0;
    /**
     * Loaded from the saved lastNewsID and raised to a newer news id by the config thread; message
     * 105 saves it again.
     */
    private long lastNewsId = 0;
    /**
     * The link opened by the update dialog. It holds the config's update.url, rebuilt as a Play
     * details link when no store app is installed.
     */
    private static String updateUrl = "";
    /**
     * Set by the config thread when it ends, whether online or offline, or forced by the ads
     * status loop after its wait runs out.
     */
    private static volatile boolean configLoaded = false;
    /**
     * Set directly when no consent is needed, by continueAfterConsent, or by the status loop's
     * timeout.
     */
    static volatile boolean consentDone = false;

    /**
     * Returns the application context stored in onCreate; it is null before the first onCreate.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The three log flags stay false unless the config sets them. They reach AdsController only
     * when initAds or initUnityAds copies them.
     */
    private static boolean logBannerErrors = false;
    private static boolean logInterstitialErrors = false;
    private static boolean logRewardedErrors = false;
    /**
     * Defaults to 0 when the config lacks interstitial.load.next.delay; getInterstitialDelay reads
     * it.
     */
    private static volatile int interstitialLoadNextDelay;
    /**
     * The first delays default to 0 and are passed to startAds. On a first launch, initAds
     * replaces the banner's first delay with -1.
     */
    protected static volatile int rewardedLoadNextDelay;
    protected static volatile int bannerLoadFirstDelay;
    protected static volatile int interstitialLoadFirstDelay;
    protected static volatile int rewardedLoadFirstDelay;
    /**
     * The libGDX view returned by initializeForView; it is added to rootLayout.
     */
    private static View gameView;
    private static String newsUrl = "";
    /**
     * Stays null when a referrer was already saved by an earlier launch. onDestroy disconnects it
     * and clears it.
     */
    private static ReferrerClient referrerClient;

    public AndroidLauncher() {
    }

    /**
     * Three cases decide the result. A value of -1 gives half the interval for the current day
     * bucket, a value below -1 is added to the full interval, and any other value is returned as
     * it is. With day count 2 and adDelayMid 60: config -10 gives 50, -1 gives 30 and 45 gives 45.
     * A day count below 1 gives 0 in both computed branches.
     */
    public static int getInterstitialDelay() {
        if (interstitialLoadNextDelay != -1) {
            if (interstitialLoadNextDelay < -1) {
                // values below -1 are offsets from the interval of the current day
                if (GameState.getDaysCount() == 1)
                    return GameContext.adDelayLow.get() + interstitialLoadNextDelay;
                if (GameState.getDaysCount() == 2)
                    return GameContext.adDelayMid.get() + interstitialLoadNextDelay;
                if (GameState.getDaysCount() > 2)
                    return GameContext.adDelayHigh.get() + interstitialLoadNextDelay;
                return 0;
            }
            return interstitialLoadNextDelay;
        }
        // Day count 1 uses adDelayLow, 2 uses adDelayMid and above 2 uses adDelayHigh, each halved
        // with integer division, so an interval of 45 gives 22.
        return GameState.getDaysCount()==1 ? GameContext.adDelayLow.get()/2 : (GameState.getDaysCount()==2 ? GameContext.adDelayMid.get()/2 : (GameState.getDaysCount()>2 ? GameContext.adDelayHigh.get() /2: 0));
    }

    /**
     * Returns true when the package manager finds the package and its label loads;
     * NameNotFoundException gives false. It reads appContext, so it works only after onCreate has
     * stored that context.
     */
    private static boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = appContext.getPackageManager();
        try {
            return (String) packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).applicationInfo.loadLabel(packageManager)!=null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stays null until initAds or initUnityAds runs. Every ad message and lifecycle callback
     * checks it for null first.
     */
    AdsController adsController;
    /**
     * Built while the activity is constructed on the main thread, so the handler's messages run on
     * the main looper. It holds the launcher only through a weak reference.
     */
    protected final LauncherHandler messageHandler = new LauncherHandler(this);
    /**
     * The config thread posts this through messageHandler, so it runs on the main thread.
     */
    private Runnable updateDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipping the dialog while the activity is finishing avoids opening a window for an
            // activity that is going away.
            if (!isFinishing()) {
                // The No button uses NegativeClickListener, which does nothing, so that button
                // only closes the dialog.
                AlertDialog.Builder updDialog = new AlertDialog.Builder(AndroidLauncher.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle("Update Available")
                        .setMessage("An update for the game is available!\n\nOpen Google Play and see the details?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Any failure to start the view intent, for example when no app
                                // handles the link, is swallowed, and the dialog simply closes.
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                                    AndroidLauncher.this.startActivity(browserIntent);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .setNegativeButton("No", new NegativeClickListener());
                updDialog.show();
            }
        }

    };

    /**
     * Obtained in onCreate; its getConsentStatus value decides whether a consent update is
     * requested.
     */
    zzk consentInfo;
    /**
     * True once the country lookup returned any text at all; it is false while the lookup is still
     * running or after it failed.
     */
    volatile boolean countryKnown;

    /**
     * DexLoader.install runs right after the base context is attached, before onCreate and any
     * other callback of this activity.
     */
    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DexLoader.install(this);
    }

    // Picks the ad network (A/B test or Unity Ads for Russian users) and starts loading ads.
    static void initAds(AndroidLauncher launcher) {
        // Users in ru always get UnityAdsManager. Everyone else goes by abTestVariant, which stays
        // -1 when the test is off and so picks AdMobManager.
        if (!launcher.russianUser) {
            // value stays -1 when the test is off, so the logged event then carries AB -1, val -1
            // and factor -1.
            float value = -1.0f;
            if (launcher.abTestFactor != -1.0f) {
                value = MathUtils.random(1.0f);
                if (value < launcher.abTestFactor) {
                    launcher.abTestVariant = 0;
                } else {
                    launcher.abTestVariant = 1;
                }
            }
            // Logged on every ad start outside ru, whether or not the test is active.
            launcher.logEventParams("ab.test.01", new String[]{"AB", "val", "factor"},
                    new Object[]{launcher.abTestVariant, value, launcher.abTestFactor});
            if (launcher.abTestVariant < 1) {
                launcher.adsController = new AdMobManager(launcher);
            } else {
                launcher.adsController = new AdMobManager(launcher);
            }
        } else {
            launcher.adsController = new UnityAdsManager(launcher);
        }
        // The flags are copied before startAds, so errors during the first loads already follow
        // the config.
        AdsController.logBannerErrors = logBannerErrors;
        AdsController.logInterstitialErrors = logInterstitialErrors;
        AdsController.logRewardedErrors = logRewardedErrors;
        // On a device's first launch (runCount 0), the banner's first delay becomes -1 whatever
        // the config said.
        if (runCount == 0L) {
            bannerLoadFirstDelay = -1;
        }
        // The first delays come from the config when it was read. If their keys were missing they
        // stay 0, apart from the banner change above.
        launcher.adsController.startAds(bannerLoadFirstDelay, interstitialLoadFirstDelay, rewardedLoadFirstDelay);
    }

    /**
     * Replaces whatever adsController was active with UnityAdsManager, after destroying its
     * banners, and skips the A/B test. It copies the same log flags and first delays as initAds,
     * then logs the switch.
     */
    protected final void initUnityAds() {
        // The old controller's banners are destroyed before the reference is replaced.
        if (adsController != null)
            adsController.destroyBanners();
        adsController = new UnityAdsManager(this);
        AdsController.logBannerErrors =(logBannerErrors);
        AdsController.logInterstitialErrors =(logInterstitialErrors);
        AdsController.logRewardedErrors = logRewardedErrors;
        this.adsController.startAds(bannerLoadFirstDelay,interstitialLoadFirstDelay,rewardedLoadFirstDelay);

        // The switch is logged as ads_switch with dest UnityAds after the new controller has
        // started.
        logEventParam("ads_switch","dest","UnityAds");
    }

    /**
     * Sends the event with the score fields to EventTracker, then to Firebase, then the raw name
     * to CrashLogger as a log line. Any exception from the tracker part is swallowed, so the
     * Firebase and CrashLogger steps still run.
     */
    public final void logEvent(String name) {
        try {
            JSONObject json = new JSONObject();
            addScoreParams(json);
            EventTracker.getInstance().logEvent(name, json);
        } catch (Exception e) {
        }
        if (firebaseAnalytics != null) {
            // Every run of characters other than ASCII letters and digits becomes one underscore,
            // and the result is lowercased, so "App.Stop" becomes "app_stop".
            String cleanName = name!=null ? name.replaceAll("[^a-zA-Z0-9]+", "_").toLowerCase() : null;
            if(cleanName!=null){
                Bundle bundle = new Bundle();
                addScoreBundle(bundle);
                firebaseAnalytics.logEvent(cleanName, bundle);
            }
        }
        // CrashLogger receives the name without the Firebase rewriting.
        CrashLogger.getInstance().log(name);
    }

    /**
     * name and key must not be null, because the Firebase branch calls replaceAll on them outside
     * the try. Only Integer, Long, Float, Double and String values go into the bundle; any other
     * type, such as Boolean, reaches only the JSON event.
     */
    public final void logEventParam(String name, String key, Object val) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, val);
            addScoreParams(json);
            EventTracker.getInstance().logEvent(name, json);
        } catch (Exception e) {
        }
        if (firebaseAnalytics != null) {
            // The name and key are rewritten with the same rule as in logEvent, so the key
            // "ad.type" becomes "ad_type".
            String cleanName = name.replaceAll("[^a-zA-Z0-9]+", "_").toLowerCase();
            String cleanKey = key.replaceAll("[^a-zA-Z0-9]+", "_").toLowerCase();
            Bundle bundle = new Bundle();
            if (val instanceof Integer)
                bundle.putInt(cleanKey, (int) val);
            else if (val instanceof Long)
                bundle.putLong(cleanKey, (long) val);
            else if (val instanceof Float)
                bundle.putFloat(cleanKey, (float) val);
            else if (val instanceof Double)
                bundle.putDouble(cleanKey, (double) val);
            else if (val instanceof String)
                bundle.putString(cleanKey, (String) val);
            addScoreBundle(bundle);
            firebaseAnalytics.logEvent( cleanName, bundle);
        }
        CrashLogger.getInstance().log(name);

    }

    /**
     * keys and vals are parallel arrays, and vals must be at least as long as keys. The JSON part
     * swallows an index error, but the Firebase loop does not. Value types are handled as in
     * logEventParam.
     */
    public final void logEventParams(String name, String[] keys, Object[] vals) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++)
                json.put(keys[i], vals[i]);
            addScoreParams(json);
            EventTracker.getInstance().logEvent(name, json);
        } catch (Exception e) {
        }
        if (firebaseAnalytics != null) {
            String key0 = keys[0];
            String cleanName = name.replaceAll("[^a-zA-Z0-9]+", "_").toLowerCase();
            Bundle bundle = new Bundle();
            for (int i = 0; i < keys.length; i++) {
                String cleanKey = keys[i].replaceAll("[^a-zA-Z0-9]+", "_").toLowerCase();
                Object val = vals[i];
                if (val instanceof Integer)
                    bundle.putInt(cleanKey, (int) val);
                else if (val instanceof Long)
                    bundle.putLong(cleanKey, (long) val);
                else if (val instanceof Float)
                    bundle.putFloat(cleanKey, (float) val);
                else if (val instanceof Double)
                    bundle.putDouble(cleanKey, (double) val);
                else if (val instanceof String)
                    bundle.putString(cleanKey, (String) val);
            }
            addScoreBundle(bundle);

            firebaseAnalytics.logEvent(cleanName, bundle);
        }
        CrashLogger.getInstance().log(name);
    }

    /**
     * The keys start with ":" to keep them apart from event fields. A JSONException drops the keys
     * that come after the one that failed.
     */
    private static void addScoreParams(JSONObject json) {
        try {
            json.put(":score_now", GameState.score.get());
            json.put(":score_last", GameState.lastScore.get());
            json.put(":score_best", GameState.bestScore.get());
            json.put(":score_best_day", GameState.bestScoreToday.get());
            // stage is counted from 0, so stage 0 is reported as level 1.
            json.put(":lvl", GameState.stage.get() + 1);
            json.put(":skin", GameState.skinIndex.get());
            json.put(":lang", GameState.language);
        } catch (JSONException e) {
        }
    }

    /**
     * Mirrors addScoreParams with a g_ prefix for Firebase. Scores are stored as longs, and level,
     * skin and language as ints.
     */
    private static void addScoreBundle(Bundle bundle) {
        bundle.putLong("g_score_now", GameState.score.get());
        bundle.putLong("g_score_last", GameState.lastScore.get());
        bundle.putLong("g_score_best", GameState.bestScore.get());
        bundle.putLong("g_score_best_day", GameState.bestScoreToday.get());
        bundle.putInt("g_lvl", GameState.stage.get()+1);
        bundle.putInt("g_skin", GameState.skinIndex.get());
        bundle.putInt("g_lang", GameState.language);
        // purchaseSku receives EventTracker's device id in onCreate, so amp_id is added only once
        // that id has arrived.
        if(GameContext.purchaseSku!=null){
            bundle.putString("amp_id", GameContext.purchaseSku);
        }
    }

    /**
     * Sets user properties on EventTracker rather than logging an event. It runs on each stop,
     * once the device id has arrived, and for message 102.
     */
    public static void sendRunStats(){
        JSONObject json = new JSONObject();
        try {
            json.put("game_id", 10);
            json.put("version_code", versionCode);
            json.put("game_build", 266);
            json.put("first_run_at", firstRunDate);
            json.put("run_count", runCount);
            json.put("run_count_setting", GameState.runCount);
            json.put("day_count", GameState.getDaysCount());
            json.put("sound", GameState.soundOn);
            // GameState.sessionStartTime holds the first-session length only after the first
            // onStop. For example, 420000 ms gives sec 420, min 7, min3 2 and min5 1.
            if(runCount>0||stopped) {
                json.put("first_session_sec", GameState.sessionStartTime/1000);
                json.put("first_session_min", GameState.sessionStartTime/60000);
                json.put("first_session_min3", GameState.sessionStartTime/180000);
                json.put("first_session_min5", GameState.sessionStartTime/300000);
            }
            // The purchase counters from GameContext are sent as they are and are not reset here.
            json.put("iap:try", GameContext.purchaseStartCount);
            json.put("iap:complete", GameContext.purchaseDoneCount);
            json.put("iap:failed", GameContext.purchaseFailCount);
        } catch (JSONException ignored) {
        }
        EventTracker.getInstance().setUserProperties(json);
    }

    /**
     * Reused between calls; onStop clears it only while it is hidden.
     */
    private ProgressDialog progress = null;

    /**
     * One dialog is reused, and a call while it is showing does nothing. onStop drops the
     * reference to a hidden dialog, so the next call builds a new dialog.
     */
    final void showProgress() {
        // Nothing is shown while the activity is finishing.
        if (isFinishing())
            ;
        else {
            if (progress == null)
                progress = new ProgressDialog(this);
            if (!progress.isShowing()) {
                // The Russian message is chosen by GameContext.isSmallVersion, not by the device
                // language.
                if (!GameContext.isSmallVersion) progress.setMessage("Please wait for a moment...");
                else progress.setMessage("Пожалуйста подождите...");
                progress.show();
            }
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    final void dismissProgress() {
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    /**
     * The default back handling runs only when no game exists or GameContext.isScreenReady() is
     * false; otherwise the press is ignored here.
     */
    @Override
    public final void onBackPressed() {
        if (game != null ? !GameContext.isScreenReady() : true)
            super.onBackPressed();
    }

    /**
     * The progress dialog is dismissed and the banners destroyed before super.onDestroy tears down
     * the window.
     */
    @Override
    protected final void onDestroy() {
        dismissProgress();
        if (adsController != null)
            adsController.destroyBanners();
        // Disconnecting also sets referrerClient to null, so message 102 then reads the saved
        // referrer values instead.
        if(referrerClient != null){
            referrerClient.disconnect();
            referrerClient = null;
        }
        if(purchaseManager!=null)
            BillingManager.disposeBilling();
        super.onDestroy();
    }

    /**
     * super runs first, then the ads and the game are paused; onResume resumes them in the same
     * order.
     */
    @Override
    protected final void onPause() {
        super.onPause();
        if (adsController != null)
            adsController.onPause();
        if (game != null)
            game.onPause();
        Log.i("Game#10", "onPause");
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (adsController != null)
            adsController.onResume();
        if (game != null)
            game.onResume();

        Log.i("Game#10", "onResume");
    }

    /**
     * Starts a new session for run.seconds and clears stopped until the next onStop.
     */
    @Override
    public final void onStart() {
        super.onStart();
        stopped = false;
        sessionStartTime = System.currentTimeMillis();
        Log.i("Game#10", "onStart");
    }

    @Override
    public final void onStop() {
        super.onStop();
        stopped = true;
        // firstLaunchMillis holds the launch time only on the first launch. The first stop stores the
        // time elapsed since then as the first-session length, e.g. 420000 for a stop 7 minutes
        // in. Zeroing it makes this happen once.
        if(GameContext.firstLaunchMillis!=0){
            GameState.sessionStartTime = System.currentTimeMillis()-GameContext.firstLaunchMillis;
            GameContext.firstLaunchMillis = 0;
        }
        // Measured from the latest onStart, or from onCreate when no onStart has run since.
        long sessionLength = System.currentTimeMillis() - sessionStartTime;
        // Sends the user properties before the App.Stop event, so their first-session fields
        // already include the value set just above.
        sendRunStats();
        JSONObject json = new JSONObject();
        try {
            addScoreParams(json);

            json.put("days.row", GameState.daysInRow.get());

            json.put("day0.runs", GameState.runsToday);
            json.put("run.seconds", sessionLength / 1000);
            json.put("run0.seconds", GameState.sessionStartTime/1000);
            json.put("consent_status", consentStatus);
            json.put("streak.win", GameState.winStreak.get());
            json.put("streak.lost", GameState.lostStreak.get());
            json.put("win.lost", GameState.winLostFactor.get());

            {
                json.put("run.start", GameContext.startCount);
                json.put("run.complete", GameContext.winCount);
                json.put("run.failed", GameContext.deathCount);
                json.put("run.ads.inter", GameContext.interstitialCount);
                json.put("run.ads.reward", GameContext.secondChanceCount);
                json.put("vibro", GameState.vibroMode);
                try {
                    json.put("package", getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The counters are reset after being copied, so each App.Stop covers only the time
                // since the previous stop.
                GameContext.startCount = 0;
                GameContext.winCount = 0;
                GameContext.deathCount = 0;
                GameContext.interstitialCount = 0;
                GameContext.secondChanceCount = 0;
            }
        } catch (JSONException e) {
        }
        // App.Stop goes to EventTracker with all fields, but Firebase receives only the bare
        // app_stop event.
        EventTracker.getInstance().logEvent("App.Stop", json);
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("app_stop", null);
        }
        // Drops the reference to a dialog that is not showing, so showProgress builds a fresh
        // dialog next time; a showing one is kept for dismissProgress.
        if(progress!=null && !progress.isShowing())
            progress = null;
        Log.i("Game#10", "onStop");
    }

    /**
     * Only logs the result and hands it on to the libGDX base class.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("INDIEGAMEWORK GAME#10", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order matters. appContext comes first for the helpers, the config thread starts early so
     * it overlaps the GL setup, and the bridge is set before GameContext is built. The consent and
     * billing pollers are posted before setContentView.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrthographicCamera orthoCamera = GameContext.orthoCamera;

        // Stored before the config thread starts, because isPackageInstalled on that thread reads
        // it.
        appContext = getApplicationContext();
        try {
            // versionCode stays -1 if the package lookup fails.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // make sure TLS 1.2 is available
        try {
            // Each failure is only printed, and startup goes on with whatever TLS support the
            // platform already has.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // loads the remote game configuration, promos and news
        Thread thread = new Thread() {
            @Override
            public final void run() {
                // Steps on this thread: CPU cores, country code, the /etc/hosts scan, then the
                // config download and its promos and news. configLoaded is set at the end in both
                // the online and the offline case.
                try {
                    // Reads only local sysfs files, so it runs before the network calls.
                    detectCpuCores(AndroidLauncher.this);
                    // Blocks until the country request finishes or fails; null means the lookup
                    // failed.
                    String countryCode = fetchCountryCode(AndroidLauncher.this);
                    if (countryCode != null && countryCode.toLowerCase().startsWith("ru")) {
                        russianUser = true;
                    }
                    // Any returned text counts as a known country, even when it is not a country
                    // code.
                    countryKnown = countryCode != null;
                    // ad blockers redirect ad hosts in /etc/hosts
                    try {
                        String line;
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
                        // Set to 0 only after the file opened, so a file that cannot be read
                        // leaves -1.
                        adblockDetected = 0;
                        while ((line = bufferedReader.readLine()) != null) {
                            // The pattern skips lines whose first character after spaces is #, so
                            // "  # admob" does not count, while a host line containing admob does.
                            if (line.contains("admob") && !line.matches("^ *#.*")) {
                                adblockDetected = 1;
                                break;
                            }
                        }
                        bufferedReader.close();
                    } catch (Exception e) {
                    }
                    Thread.sleep(250);
                    // Any exception from here on, whether network or number parsing, jumps to the
                    // offline branch below. Keys parsed before the failure stay applied.
                    // The system property game10.config.url points the download at another server.
                    InputStream in = new URL(System.getProperty("game10.config.url", "https://www.indiegamework.example/android/update/googleplay/game-010.cfg")).openConnection().getInputStream();
                    // Properties.load reads key=value lines; the finally block closes the stream
                    // even when load throws.
                    Properties gameCfgProperties = new Properties();
                    try {
                        gameCfgProperties.load(in);
                    } finally {
                        in.close();
                    }
                    String propVal;
                    // Missing keys keep whatever GameContext already holds. day0, day1 and dayX
                    // feed adDelayLow, adDelayMid and adDelayHigh, which getInterstitialDelay
                    // picks for day counts 1, 2 and above 2.
                    String intvl = gameCfgProperties.getProperty("interstitial.interval.day0");
                    if(intvl!=null) {
                        GameContext.adDelayLow.set(Integer.parseInt(intvl));
                    }
                    intvl = gameCfgProperties.getProperty("interstitial.interval.day1");
                    if(intvl!=null) {
                        GameContext.adDelayMid.set(Integer.parseInt(intvl));
                    }
                    intvl = gameCfgProperties.getProperty("interstitial.interval.dayX");
                    if(intvl!=null) {
                        GameContext.adDelayHigh.set(Integer.parseInt(intvl));
                    }
                    intvl = gameCfgProperties.getProperty("interstitial.skip.till.lvl");
                    if(intvl!=null) {
                        GameContext.adSkipTillStage.set(Integer.parseInt(intvl));
                    }
                    intvl = gameCfgProperties.getProperty("interstitial.reset.after.rewarded");
                    if(intvl!=null) {
                        GameContext.adResetAfterRewarded = Integer.parseInt(intvl);
                    }
                    intvl = gameCfgProperties.getProperty("interstitial.after.lvl.complete");
                    if(intvl!=null) {
                        // Any nonzero number gives true, so "0" is false and "2" is true; this
                        // holds for every flag parsed the same way below.
                        GameContext.interstitialAfterLevelComplete = Integer.parseInt(intvl)!=0;
                    }
                    intvl = gameCfgProperties.getProperty("crosspromo.show.skip");
                    if(intvl!=null) {
                        GameContext.crossPromoShowSkip = Integer.parseInt(intvl);
                    }
                    intvl = gameCfgProperties.getProperty("crosspromo.random");
                    if(intvl!=null) {
                        GameContext.crossPromoRandom = Integer.parseInt(intvl)!=0;
                    }
                    intvl = gameCfgProperties.getProperty("like.interval.firstrun");
                    if(intvl!=null) {
                        GameContext.likeIntervalFirstRun = Integer.parseInt(intvl);
                    }
                    intvl = gameCfgProperties.getProperty("like.interval.after.like");
                    if(intvl!=null) {
                        GameContext.laterInterval = Integer.parseInt(intvl);
                    }
                    intvl = gameCfgProperties.getProperty("like.interval.after.dislike");
                    if(intvl!=null) {
                        GameContext.dislikeInterval = Integer.parseInt(intvl);
                    }
                    // A fixed id in special.id sets adFreePending to 1024+512+256+128 = 1920, the
                    // value message 100 checks to choose the discount SKU.
                    propVal = gameCfgProperties.getProperty("special.id");
                    if(propVal!=null && Integer.parseInt(propVal)==204774) {
                        GameContext.adFreePending.set(1024+512+256+128);
                    }
                    // These flags reach AdsController only when initAds copies them, which cannot
                    // happen before configLoaded is set at the end of this thread, unless the wait
                    // has timed out.
                    propVal = gameCfgProperties.getProperty("log.error.banner");
                    if(propVal!=null) {
                        logBannerErrors = Integer.parseInt(propVal)!=0;
                    }
                    propVal = gameCfgProperties.getProperty("log.error.interstitial");
                    if(propVal!=null) {
                        logInterstitialErrors = Integer.parseInt(propVal)!=0;
                    }
                    propVal = gameCfgProperties.getProperty("log.error.rewarded");
                    if(propVal!=null) {
                        logRewardedErrors = Integer.parseInt(propVal)!=0;
                    }
                    propVal = gameCfgProperties.getProperty("log.notready.interstitial");
                    if(propVal!=null) {
                        GameContext.logNotReadyInterstitial = Integer.parseInt(propVal)!=0;
                    }
                    propVal = gameCfgProperties.getProperty("log.notready.rewarded");
                    if(propVal!=null) {
                        GameContext.logNotReadyRewarded = Integer.parseInt(propVal)!=0;
                    }
                    // openAppStore uses rateUrl only when it is longer than 4 characters.
                    propVal = gameCfgProperties.getProperty("rateus.method");
                    if(propVal!=null) {
                        GameContext.rateMethod = Integer.parseInt(propVal);
                    }
                    propVal = gameCfgProperties.getProperty("rateus.url");
                    if(propVal!=null) {
                        GameContext.rateUrl = propVal;
                    }
                    propVal = gameCfgProperties.getProperty("vibro.default");
                    if(propVal!=null) {
                        GameContext.vibroDefault = Integer.parseInt(propVal);
                    }
                    // The keys map onto the fields as written: jump sets longVibrateMs, drop sets
                    // shortVibrateMs and dead sets mediumVibrateMs.
                    propVal = gameCfgProperties.getProperty("vibro.jump.ms");
                    if(propVal!=null) {
                        GameContext.longVibrateMs = Integer.parseInt(propVal);
                    }
                    propVal = gameCfgProperties.getProperty("vibro.drop.ms");
                    if(propVal!=null) {
                        GameContext.shortVibrateMs = Integer.parseInt(propVal);
                    }
                    propVal = gameCfgProperties.getProperty("vibro.dead.ms");
                    if(propVal!=null) {
                        GameContext.mediumVibrateMs = Integer.parseInt(propVal);
                    }
                    propVal = gameCfgProperties.getProperty("interstitial.reset.at.start.day0");
                    if(propVal!=null) {
                        GameContext.resetAtStartDay0 = Integer.parseInt(propVal)!=0;
                        // When the flag for the current day bucket is off, a pending
                        // adWaitStartNanos is cleared right away.
                        if(GameState.getDaysCount()==1 && !GameContext.resetAtStartDay0)
                            if(GameContext.adWaitStartNanos!=0)
                                GameContext.adWaitStartNanos = 0;
                    }
                    // The same rule as day0, for day count 2 here and above 2 in the dayX block.
                    propVal = gameCfgProperties.getProperty("interstitial.reset.at.start.day1");
                    if(propVal!=null) {
                        GameContext.resetAtStartDay1 = Integer.parseInt(propVal)!=0;
                        if(GameState.getDaysCount()==2 && !GameContext.resetAtStartDay1)
                            if(GameContext.adWaitStartNanos!=0)
                                GameContext.adWaitStartNanos = 0;
                    }
                    propVal = gameCfgProperties.getProperty("interstitial.reset.at.start.dayX");
                    if(propVal!=null) {
                        GameContext.resetAtStartDayX = Integer.parseInt(propVal)!=0;
                        if(GameState.getDaysCount()>2 && !GameContext.resetAtStartDayX)
                            if(GameContext.adWaitStartNanos!=0)
                                GameContext.adWaitStartNanos = 0;
                    }
                    // For example, 0.3 puts about 30% of draws in variant 0. A value that is not a
                    // number throws and sends the thread into the offline branch.
                    propVal = gameCfgProperties.getProperty("ab.test.01");
                    if(propVal!=null) {
                        abTestFactor = Float.parseFloat(propVal);
                    }
                    // See getInterstitialDelay for how -1 and values below -1 are read.
                    propVal = gameCfgProperties.getProperty("interstitial.load.next.delay");
                    if(propVal!=null) {
                        interstitialLoadNextDelay = Integer.parseInt(propVal);
                    }
                    propVal = gameCfgProperties.getProperty("rewarded.load.next.delay");
                    if(propVal!=null) {
                        rewardedLoadNextDelay = Integer.parseInt(propVal);
                    }
                    propVal = gameCfgProperties.getProperty("banner.load.first.delay");
                    if(propVal!=null) {
                        bannerLoadFirstDelay = Integer.parseInt(propVal);
                    }
                    propVal = gameCfgProperties.getProperty("interstitial.load.first.delay");
                    if(propVal!=null) {
                        interstitialLoadFirstDelay = Integer.parseInt(propVal);
                    }
                    propVal = gameCfgProperties.getProperty("rewarded.load.first.delay");
                    if(propVal!=null) {
                        rewardedLoadFirstDelay = Integer.parseInt(propVal);
                    }
                    // The three levelbuilder keys set classicMinStage, classicRotation and
                    // classicInterval.
                    propVal = gameCfgProperties.getProperty("levelbuilder.skip");
                    if(propVal!=null)
                        GameContext.classicMinStage = Integer.parseInt(propVal);
                    propVal = gameCfgProperties.getProperty("levelbuilder.variance");
                    if(propVal!=null)
                        GameContext.classicRotation = Integer.parseInt(propVal);
                    propVal = gameCfgProperties.getProperty("levelbuilder.121_1.max");
                    if(propVal!=null)
                        GameContext.classicInterval = Integer.parseInt(propVal);
                    // levelsUntilClassic is clamped to classicInterval when it is negative or
                    // larger, e.g. classicInterval 5 and levelsUntilClassic 8 give 5.
                    if(GameContext.levelsUntilClassic<0||GameContext.levelsUntilClassic>GameContext.classicInterval)
                        GameContext.levelsUntilClassic = GameContext.classicInterval;
                    // Check for update:
                    int appCode = 0, currentCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // Without version.code, appCode stays 0, so both conditions below are false
                    // and no update is offered.
                    propVal = gameCfgProperties.getProperty("version.code");
                    if(propVal!=null) {
                        appCode = Integer.parseInt(propVal);
                    }
                    // an update is offered for a newer version or when this one is more than 3 versions behind
                    if (appCode > currentCode || (appCode!=0 && currentCode-appCode>3)) {
                        // Without update.url no dialog appears, even for an outdated version, and
                        // lastUpdateTime is not saved either.
                        propVal = gameCfgProperties.getProperty("update.url");
                        if(propVal!=null){
                            updateUrl = propVal;
                            if (!isStoreInstalled()) {
                                StringBuilder urlBuilder = new StringBuilder(updateUrl);
                                int idIndex = urlBuilder.indexOf("id=");
                                updateUrl = "https://play.google.com/store/apps/details?"+ updateUrl.substring(idIndex);
                                updateUrl += "&referrer=utm_source%3Dinapp%26utm_medium%3Dupdate%26utm_campaign%3Dgame10.android";
                            }
                            // Dialogs must be built on the main thread, so the runnable is posted
                            // instead of run here, through the launcher's own handler: libGDX's
                            // handler exists only once initializeForView has run, which a fast
                            // answer can beat.
                            messageHandler.post(updateDialogRunnable);
                        }
                    }
                    else {
                        // save date of success update check
                        long checkTimeMillis = System.currentTimeMillis();
                        SharedPreferences.Editor infoEditor = getPreferences(Context.MODE_PRIVATE).edit();
                        infoEditor.putLong("lastUpdateTime", checkTimeMillis);
                        infoEditor.commit();
                    }
                    // promo
                    propVal = gameCfgProperties.getProperty("promo.interval.days");
                    // Defaults to 1 day when the key is missing.
                    int promoIntervalDays = propVal != null ? Integer.parseInt(propVal) : 1;
                    SharedPreferences promoInfoPreferences = getPreferences(Context.MODE_PRIVATE);
                    long lastPromoShowTime = promoInfoPreferences.getLong("last.promo.show",0);
                    long checkTimeMillis = System.currentTimeMillis();
                    // Promos are handled only once promo.interval.days have passed since the last
                    // show recorded by message 106. For example, with 2 days, a show 36 hours ago
                    // skips all promos on this run, including the saving of promo.count.
                    if(lastPromoShowTime+24L*60*60*1000*promoIntervalDays<checkTimeMillis){
                        // The time and url of the last click are saved by message 107.
                        long lastPromoClickTime = promoInfoPreferences.getLong("last.promo.click",0);
                        String lastPromoUrl = promoInfoPreferences.getString("last.promo.click.url","");
                        propVal = gameCfgProperties.getProperty("promo.interval.click.days");
                        int promoClickIntervalDays = propVal != null ? Integer.parseInt(propVal) : 1;
                        SharedPreferences.Editor editor = promoInfoPreferences.edit();
                        // Saved so that the offline branch knows how many promo entries to read
                        // back.
                        String promoCountValue = gameCfgProperties.getProperty("promo.count");
                        int promoCount = 0;
                        if(promoCountValue!=null){
                            promoCount = Integer.parseInt(promoCountValue);
                            editor.putInt("promo.count",promoCount);
                        }

                        // wait for the graphics to come up, else skip the promos
                        int tries = 0;
                        // Waits at most 16 times 250 ms for libGDX to set Gdx.files. If it is
                        // still null after that, promoCount becomes 0 and no promo is added.
                        while ((Gdx.files== null)&&(tries<=15)) {
                            try {
                                Thread.sleep(250);//millis
                            } catch (InterruptedException e) {
                                (Thread.currentThread()).interrupt();
                                // After an interrupt the flag is restored, and tries 999 becomes
                                // 1000 after the increment, so the check above 15 also turns the
                                // promos off.
                                tries = 999; // exit
                            }
                            ++tries;
                            if(tries>15){
                                promoCount = 0; // disable promo
                            }
                        }
                        // Entries are numbered from 1, as promo.1.url up to promo.N.url.
                        for(int i = 0; i<promoCount;++i){
                            String key = "promo."+(i+1)+".url";
                            String url = gameCfgProperties.getProperty(key);
                            if(url!=null) {
                                editor.putString(key, url);
                                StringBuilder urlBuilder = new StringBuilder(url);
                                int idIndex = urlBuilder.indexOf("id=");
                                // Everything after "id=" is taken as the package name, so
                                // "...details?id=a.b.c" gives "a.b.c"; any parameters after the id
                                // would become part of it.
                                String packageToTest = url.substring(idIndex + 3); // + = after id=
                                boolean installed = isPackageInstalled(packageToTest);
                                if(!installed) {
                                    boolean urlNotChanged = url.equals(lastPromoUrl);
                                    // the last clicked promo waits until its click interval has passed
                                    if(!urlNotChanged || lastPromoClickTime+24L*60*60*1000*promoClickIntervalDays<checkTimeMillis) {
                                        key = "promo." + (i + 1) + ".img";
                                        String img = gameCfgProperties.getProperty(key);
                                        // The url is saved before these checks, but img, ban and
                                        // name are saved only here. An entry without an image is
                                        // skipped, while ban and name default to "".
                                        if (img != null) {
                                            editor.putString(key, img);
                                            key = "promo." + (i + 1) + ".ban";
                                            String ban = gameCfgProperties.getProperty(key,"");
                                            editor.putString(key, ban);
                                            key = "promo." + (i + 1) + ".name";
                                            String name = gameCfgProperties.getProperty(key,"");
                                            editor.putString(key, name);
                                            // Promos are added with type 2 and news with type 1.
                                            PromoNotifier.addItem(2, name, url, img, ban);
                                        }
                                    }
                                }
                            }
                        }
                        // apply writes the promo preferences in the background.
                        editor.apply();
                    }
                    // news
                    propVal = gameCfgProperties.getProperty("news.game.id");
                    // A missing key or 0, or 10 (the same value sendRunStats reports as game_id),
                    // means no news. Then only lastNewsTime is saved.
                    int gameId = propVal != null ? Integer.parseInt(propVal) : 0;
                    if(gameId==0 || gameId==10) {
                        // no news
                        long checkTimeMillis2 = System.currentTimeMillis();
                        SharedPreferences.Editor infoEditor = getPreferences(Context.MODE_PRIVATE).edit();
                        infoEditor.putLong("lastNewsTime", checkTimeMillis2);
                        infoEditor.commit();
                    }
                    else {
                        // Date parts that are missing stay 0 and go into the Calendar as they are.
                        int id = 0, day = 0, month = 0, year = 0;
                        propVal = gameCfgProperties.getProperty("news.id");
                        if (propVal != null) {
                            id = Integer.parseInt(propVal);
                        }
                        propVal = gameCfgProperties.getProperty("news.day");
                        if (propVal != null) {
                            day = Integer.parseInt(propVal);
                        }
                        propVal = gameCfgProperties.getProperty("news.month");
                        if (propVal != null) {
                            month = Integer.parseInt(propVal);
                        }
                        propVal = gameCfgProperties.getProperty("news.year");
                        if (propVal != null) {
                            year = Integer.parseInt(propVal);
                        }
                        propVal = gameCfgProperties.getProperty("news.url");
                        boolean newsInstalled = false;
                        if (propVal != null) {
                            newsUrl = propVal;
                            StringBuilder urlBuilder = new StringBuilder(newsUrl);
                            int idIndex = urlBuilder.indexOf("id=");
                            newsInstalled = isPackageInstalled(newsUrl.substring(idIndex + 3));
                        }
                        Calendar now = Calendar.getInstance();
                        Calendar newsDate = Calendar.getInstance();
                        newsDate.clear();
                        // clear() first leaves the time of day at midnight, so newsDate is the
                        // start of that day in the default time zone.
                        newsDate.set(year, month - 1, day); // calendar months start from 0
                        propVal = gameCfgProperties.getProperty("news.expire");
                        int newsExpire = propVal != null ? Integer.parseInt(propVal) : 0;
                        // Integer division drops part days: 3.5 days ago gives 3. A future date
                        // gives a negative number, which passes the check below.
                        long daysSince = (now.getTimeInMillis() - newsDate.getTimeInMillis()) / (24 * 60 * 60 * 1000);
                        lastNewsId = promoInfoPreferences.getLong("lastNewsID", 0);
                        if (daysSince <= newsExpire && !newsInstalled) {
                            String newsName = gameCfgProperties.getProperty("news.name");
                            newsName = newsName != null ? newsName : "";
                            String newsInter = "";
                            // The interstitial image is offered only for a news id above the saved
                            // lastNewsID, so it appears once per id; the banner image is added
                            // every time.
                            if (lastNewsId < id) {
                                lastNewsId = id;
                                newsInter = gameCfgProperties.getProperty("news.img.inter");
                                newsInter = newsInter != null ? newsInter : "";
                            }
                            String newsBanner = gameCfgProperties.getProperty("news.img.banner");
                            newsBanner = newsBanner != null ? newsBanner : "";
                            PromoNotifier.addItem(1, newsName, newsUrl, newsInter, newsBanner);
                        }
                        else {
                            // no news
                            long checkTimeMillis2 = System.currentTimeMillis();
                            SharedPreferences.Editor infoEditor = getPreferences(Context.MODE_PRIVATE).edit();
                            infoEditor.putLong("lastNewsTime", checkTimeMillis2);
                            infoEditor.commit();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // offline: show the promos saved earlier
                    SharedPreferences promoInfoPreferences = getPreferences(Context.MODE_PRIVATE);
                    // promo.count is written only on an online run whose promo interval had
                    // passed, so it can be 0 here.
                    int promoCount = promoInfoPreferences.getInt("promo.count",0);
                    int tries = 0;
                    while ((Gdx.files==null)&&(tries<=15)) {
                        try {
                            Thread.sleep(250);//millis
                        } catch (InterruptedException e) {
                            (Thread.currentThread()).interrupt();
                            tries = 999; // exit
                        }
                        ++tries;
                        if(tries>15){
                            promoCount = 0; // disable promo
                        }
                    }
                    for(int i = 0; i<promoCount;++i) {
                        String key = "promo."+(i+1)+".url";
                        String url = promoInfoPreferences.getString(key, "");
                        // Length 1 or less treats the "" default as a missing entry; the same
                        // holds for img below.
                        if (url.length() <= 1) {
                            continue;
                        }
                        StringBuilder urlBuilder = new StringBuilder(url);
                        int idIndex = urlBuilder.indexOf("id=");
                        String packageToTest = url.substring(idIndex + 3); // + = after id=
                        boolean installed = isPackageInstalled(packageToTest);
                        if(!installed) {
                            key = "promo."+(i+1)+".img";
                            String img = promoInfoPreferences.getString(key, "");
                            if (img.length() <= 1) {
                                continue;
                            }
                            key = "promo."+(i+1)+".ban";
                            String ban = promoInfoPreferences.getString(key, "");
                            key = "promo."+(i+1)+".name";
                            String name = promoInfoPreferences.getString(key, "");
                            PromoNotifier.addItem(2, name, url, img, ban);
                        }
                    }
                }
                // Reached after either branch. A Throwable that is not an Exception skips it, and
                // then only the status loop's timeout sets configLoaded.
                configLoaded = true;
            }
        };
        // A failure to start the thread is ignored; configLoaded then waits for the status loop's
        // timeout.
        try {
            thread.start();
        } catch (Throwable ignored) {
        }

        // The bridge's static launcher and handler are set before GameContext is created with this
        // bridge, so game code can post messages as soon as it runs.
        gameBridge = new LauncherBridge();
        LauncherBridge.launcher = this;
        LauncherBridge.handler = messageHandler;

        // install referrer
        if (PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString("referrer.google", null) == null) {
            try {
                referrerClient = ReferrerClient.newBuilder(this).build();
                referrerClient.connect(new ReferrerStateListener());
            } catch (Exception ex){
            }
        }
        rootLayout = new RelativeLayout(this);
        rootLayout.setContentDescription("Main Game Layout");
        // Full screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FEATURE_NO_TITLE must be requested before setContentView. FLAG_FORCE_NOT_FULLSCREEN is
        // cleared so it cannot override FLAG_FULLSCREEN.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // ... and keep screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Language index passed to GameContext: ru 1, es 2, pt 3, fr 4; it, de and every other
        // language give 0. A match on either the first system locale or the default locale counts.
        int language = 0;
        Log.i("Game#10", "onCreate Locale.getDefault().getLanguage() == " + Locale.getDefault().getLanguage());
        LocaleListCompat langList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        // The checks go in the order ru, es, pt, fr, and each tests both locales. So a first
        // system locale of es with a default locale of ru gives 1.
        if ((langList.size() > 0 && langList.get(0).getLanguage().toLowerCase().startsWith("ru")) || Locale.getDefault().getLanguage().toLowerCase().startsWith("ru"))
            language = 1;
        else if ((langList.size() > 0 && langList.get(0).getLanguage().toLowerCase().startsWith("es")) || Locale.getDefault().getLanguage().toLowerCase().startsWith("es"))
            language = 2;
        else if ((langList.size() > 0 && langList.get(0).getLanguage().toLowerCase().startsWith("pt")) || Locale.getDefault().getLanguage().toLowerCase().startsWith("pt"))
            language = 3;
        else if ((langList.size() > 0 && langList.get(0).getLanguage().toLowerCase().startsWith("fr")) || Locale.getDefault().getLanguage().toLowerCase().startsWith("fr"))
            language = 4;
        else if (((langList.size() > 0 && langList.get(0).getLanguage().toLowerCase().startsWith("it")) || Locale.getDefault().getLanguage().toLowerCase().startsWith("it")) ||
                ((langList.size() > 0 && langList.get(0).getLanguage().toLowerCase().startsWith("de")) || Locale.getDefault().getLanguage().toLowerCase().startsWith("de")))
            language = 0;
        // The game receives the bridge and the language index; the libGDX view is built from it
        // below.
        game = new GameContext(gameBridge, language);
        long memMb = 0;
        try {
            final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes, so 2147483648 gives 2048. memMb stays 0 if the memory query
            // fails.
            memMb = memoryInfo.totalMem / 1024 / 1024; // in Mb
        } catch (Exception ex){
            ex.printStackTrace();
        }
        // An 8-bit stencil and GL ES 3.0 are requested for every device.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.stencil = 8;
        config.useGL30 = true;
        // Above 1500 MB the level starts as auto, but a saved preference below replaces this
        // choice.
        if (memMb > 1500) {
            multisampleLevel = -1; /*auto mode*/
            config.numSamples = 0;
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // -10 marks a missing key. On that first time, 0 is saved and the memory-based choice
        // stays; later launches read the level that message 102 saved.
        int androidLibMultisample = prefs.getInt("multisample", -10);
        if(androidLibMultisample==-10)
            prefs.edit().putInt("multisample", 0).commit();
        else if(androidLibMultisample==-1 /*auto*/ || androidLibMultisample==2 || androidLibMultisample==4){
            config.numSamples = 0;
            multisampleLevel = -1; /*auto mode*/
        } else {
            config.numSamples = 0;
            multisampleLevel = 0;
        }
        // If initializeForView throws, it is retried once with the level set to 0.
        try {
            gameView = initializeForView(game, config);
        } catch(Exception exc) {
            exc.printStackTrace();
            config.numSamples = 0;
            multisampleLevel = 0;
            try {
                gameView = initializeForView(game, config);
            } catch(Exception exc2) {
                exc2.printStackTrace();
                // A second failure finishes the activity and returns, so the run count, analytics,
                // consent, billing and setContentView steps are all skipped.
                finish();
                return;
            }
        }
        gameView.setContentDescription("Main Game Screen");
        rootLayout.addView(gameView);
        // The permission is only checked here; nothing in this class requests it.
        if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) {
            GameContext.hasStoragePermission = true;
        } else {
            GameContext.hasStoragePermission = false;
        }
        SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);
        // runCount is read before the increment, so the first launch sees 0 and saves 1.
        runCount = sharedPrefs.getLong("runCount", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        GameContext.previousRunCount = runCount;
        if (runCount == 0) {
            // first run
            GameContext.firstLaunchMillis = System.currentTimeMillis();
            // The date is taken in the America/Los_Angeles zone, not the device zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
            if (calendar != null) {
                firstRunDate = Long.valueOf(String.format(Locale.ENGLISH, "%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                editor.putLong("firstRunDate", firstRunDate);
            }
        } else {
            firstRunDate = sharedPrefs.getLong("firstRunDate", 0);
        }
        sessionStartTime = System.currentTimeMillis();
        // The increment is saved with apply, so the write completes in the background.
        editor.putLong("runCount", runCount + 1);
        editor.apply();
        EventTrackerClient analytics = EventTracker.getInstance();
        // initialize runs while holding the tracker instance's monitor.
        synchronized (analytics) {
            analytics.initialize(this);
        }
        analytics.registerApplication(this.getApplication());

        // wait for the analytics id, then report it
        Handler deviceIdHandler = new Handler();
        deviceIdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The device id is stored in GameContext.purchaseSku. An id that is null or at
                // most one character long means it has not arrived yet.
                GameContext.purchaseSku = EventTracker.getInstance().getDeviceId();
                if(GameContext.purchaseSku==null || GameContext.purchaseSku.length()<=1){
                    // Retried each second with no limit until an id arrives.
                    deviceIdHandler.postDelayed(this, 1000);
                }
                else {
                    AndroidLauncher.this.sendRunStats();
                    try {
                        CrashLogger crashLogger = CrashLogger.getInstance();
                        crashLogger.setCustomKey("amp_id", GameContext.purchaseSku);
                        crashLogger.setCustomKey("amp_url", "https://analytics.amplitude.com/indiegamework/project/PROJECT_ID/search/" + GameContext.purchaseSku);
                        crashLogger.setUserId(GameContext.purchaseSku);
                    } catch (Exception ignored){}
                }
            }

        }, 1000);

        try {
            // If getInstance throws, firebaseAnalytics stays null and every Firebase step is
            // skipped.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
        }
        AdsCheckConsent:
        {
            ConsentRequest.Builder paramsBuilder = new ConsentRequest.Builder();
            paramsBuilder.applyDefaults();
            ConsentRequest params = paramsBuilder.build();
            // When getConsentStatus returns 1 here, no consent request is made, consentStatus
            // becomes 1 and consentDone is set right away.
            consentInfo = zzd.zza(this).zzb();
            Log.d("INDIEGAMEWORK GAME#10", "AdsCheckConsent: getConsentStatus()=" + consentInfo.getConsentStatus());
            // status 1: consent not required
            if (consentInfo != null && consentInfo.getConsentStatus() != 1) {
                // This branch leaves consentDone false; ads start once it becomes true or once
                // the wait below runs out.
                consentInfo.requestConsentInfoUpdate(
                        this,
                        params,
                        new ConsentInfoListener(this),
                        new ConsentInfoFailureListener(this));
            } else {
                consentStatus = 1; // NOT_REQUIRED
                consentDone = true;
            }
            // Bound to the main looper, so initAds and its ad views run on the main thread.
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            // starts the ads once config and consent are done; gives up waiting after 25 checks
            Runnable statusCheckRunnable = new Runnable() {
                // The counter lives in this single runnable instance, which reschedules itself.
                int adWaitLoopIterator = 0;
                @Override
                public void run() {
                    // Once initAds runs the runnable stops rescheduling itself, so ads start only
                    // once from this loop.
                    if (configLoaded && consentDone) {
                        AndroidLauncher.initAds(AndroidLauncher.this);
                    }
                    else {
                        ++adWaitLoopIterator;
                        // On the 26th failed check, the event ads_init is logged with stage 10000,
                        // plus 10 if the config loaded, plus 1 if consent is done. For example, a
                        // loaded config with consent pending logs 10010. The flags are then
                        // forced, so the next check starts the ads.
                        if (adWaitLoopIterator > 25) {
                            int stage = (configLoaded ? 10 : 0) + 10000;
                            logEventParam("ads_init","stage", stage + (consentDone?1:0));
                            configLoaded = true;
                            consentDone = true;
                            consentStatus = 1;
                        }
                        // recheck in 1 sec
                        uiHandler.postDelayed(this, 1000);
                    }
                }
            };
            try {
                uiHandler.postDelayed(statusCheckRunnable, 1000);
            } catch (Exception e) {
            }
        }
        // The root layout, now holding the game view, becomes the content view.
        setContentView(rootLayout);
        // Billing starts only once the device id is in purchaseSku. After the activity is
        // recreated the static value may already be set, and billing then starts at once.
        if(GameContext.purchaseSku==null || GameContext.purchaseSku.length()<=1){
            final Handler billingHandler = new Handler(Looper.getMainLooper());
            billingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(GameContext.purchaseSku==null || GameContext.purchaseSku.length()<=1){
                        billingHandler.postDelayed(this, 1000);
                    } else {
                        purchaseManager.startBilling(AndroidLauncher.this);
                    }
                }
            },1000);
        } else {
            purchaseManager.startBilling(AndroidLauncher.this);
        }
    }

    /**
     * Ends the consent step: the status loop starts the ads once the config has loaded as well.
     */
    static void continueAfterConsent() {
        consentDone = true;
    }

    /**
     * Opens the store page for rating: the config's rateus.url when set, as in GameContext.openRate,
     * else this package's details page.
     */
    static void openAppStore() {
        if (GameContext.rateUrl != null && GameContext.rateUrl.length() > 4)
            LauncherBridge.openUri(GameContext.rateUrl);
        else
            LauncherBridge.openUri("market://details?id=" + appContext.getPackageName());
    }

    /**
     * Returns false both while the lookup is still running and after it failed.
     */
    protected final boolean isCountryKnown() {
        return countryKnown;
    }

    /**
     * The banner width is given in dp: width in pixels divided by density, so 1080 px at density
     * 2.625 gives 411.
     */
    protected final AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels/outMetrics.density));
    }

    /**
     * Called only through LauncherHandler on the main thread. Codes -1 to 8 drive the ads, 9 opens
     * a link, 100 and 101 handle purchases and 102 sends the start report. 105 to 107 save news
     * and promo state, and 150 to 152 check the package name.
     */
    final void handleAppMessage(Message message) {
        switch (message.what) {
            case -1:
                if (adsController != null)
                    adsController.logLoadState();
                else logEventParam("ads_init_status", "status", "m_ads==null");
                break;
            case 0:
                // An adFreeState value of 1920 mutes messages 0, 2, 4 and 5; the other ad messages
                // still reach adsController.
                if (GameContext.adFreeState.get() != 1920)
                    if (adsController != null)
                        adsController.showBanner(message);
                break;
            // Hiding banners does not check adFreeState, so banners can still be hidden when
            // ad-free.
            case 1:
                if (adsController != null)
                    adsController.hideBanners();
                break;
            case 2:
                if (GameContext.adFreeState.get() != 1920)
                    if (adsController != null)
                        adsController.loadBannerAfter(message.arg1);
                break;
            case 3:
                if (adsController != null) {
                    // Shown only before any ad has been counted, and only while the banner is
                    // visible.
                    if (GameContext.bannerVisible && GameContext.bannerHeight == 0) {
                        adsController.measureBanner();
                    }
                }
                break;
            case 4:
                if (GameContext.adFreeState.get() != 1920)
                    if (adsController != null)
                        adsController.showInterstitial();
                break;
            case 5:
                if (GameContext.adFreeState.get() != 1920)
                    if (adsController != null)
                        adsController.loadBannerAndInterstitialAfter(message.arg1);
                break;
            // Rewarded messages 6 to 8 do not check adFreeState.
            case 6:
                if (adsController != null)
                    adsController.showRewarded(message.arg1);
                break;
            case 7:
                if (adsController != null)
                    adsController.loadRewardedAfter(message.arg1);
                break;
            case 8:
                if (adsController != null)
                    adsController.loadRewardedNow();
                break;
            // message.obj must be a String, otherwise the cast throws.
            case 9:
                gameBridge.openUri((String) message.obj);
                break;
            case 100:
                // The discounted SKU is used only when special.id in the config set adFreePending
                // to 1920.
                if(GameContext.adFreePending.get()!=1920){
                    purchaseManager.launchPurchase("sku.game10.no_ads");
                }
                else {
                    purchaseManager.launchPurchase("sku.game10.no_ads_discount");
                }

                break;
            // Clears the in-progress flag so that the game can start another purchase.
            case 101:
                GameContext.purchaseInProgress = false;
                break;
            case 102:
            // device and install report
            {
                // The user properties are refreshed before the App.Start event is built.
                sendRunStats();

                String glVersion = "empty";
                String glVendor = "empty";
                String glRenderer = "empty";
                int ram = 0;

                try {
                    // Without a DeviceInfo object the GPU fields stay "empty" and ram stays 0.
                    if (message.obj != null && (message.obj instanceof GameContext.DeviceInfo)) {
                        GameContext.DeviceInfo info = (GameContext.DeviceInfo) message.obj;
                        ram = info.memoryMb;
                        glVersion = info.glVersion;
                        glVendor = info.glVendor;
                        glRenderer = info.glRenderer;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                int width = 0;
                int height = 0;
                int density = 0;
                double screenInches = 0;
                try {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    width = Gdx.app.getGraphics().getWidth();
                    height = Gdx.app.getGraphics().getHeight();
                    density = metrics.densityDpi;
                    // Pixels divided by dpi give inches along each side. For example, 1080x2340 at
                    // 400 dpi gives 2.7 and 5.85, a diagonal of about 6.443, which is rounded to
                    // 6.4.
                    double x = (double) width / (double) metrics.xdpi;
                    double y = (double) height / (double) metrics.ydpi;
                    // screen diagonal in inches, one decimal
                    screenInches = Math.round(10 * Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2))) / 10.00;
                } catch (Exception exc) {
                    exc.printStackTrace();
                    Log.i("INDIEGAMEWORK GAME#10", "EXCEPTION : getDisplayMetrics()");
                }
                int screenLayout = 0;
                String manufacturer = "empty";
                String brand = "empty";
                String model = "empty";
                String device = "empty";
                String board = "empty";
                String layout = "empty";
                try {
                    manufacturer = Build.MANUFACTURER;
                    brand = Build.BRAND;
                    model = Build.MODEL;
                    device = Build.DEVICE;
                    board = Build.BOARD;
                    // The mask keeps only the size bits; unknown size values are reported as their
                    // number.
                    screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    layout =
                            screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL ? "small" :
                                    (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL ? "normal" :
                                            (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ? "large" :
                                                    (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ? "xlarge" : (screenLayout == Configuration.SCREENLAYOUT_SIZE_UNDEFINED ? "undefined" : "" + screenLayout))));
                } catch (Exception exc) {
                    exc.printStackTrace();
                    Log.i("INDIEGAMEWORK GAME#10", "EXCEPTION : getResources().getConfiguration()");
                }
                PackageInfo pInfo;
                int gms = -1;
                String gmsVers = "";
                try {
                    // gms is -1 and gmsVers "" when the Play services package is not installed.
                    pInfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
                    gms = pInfo.versionCode;
                    gmsVers = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    gms = -1;
                    gmsVers = "";
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("gms.code", gms);
                    json.put("gms.name", gmsVers);
                    json.put("game.code", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    json.put("game.build", 266);
                    json.put("adblock", adblockDetected);

                    json.put("gpu_render", glRenderer);
                    json.put("gpu_vendor", glVendor);
                    json.put("gpu_version", glVersion);
                    json.put("gpu_opengl_es_300", Gdx.gl30 != null);
                    json.put("ram_sizeMB", ram);
                    json.put("dev.manufacturer", manufacturer);
                    json.put("dev.brand", brand);
                    json.put("dev.model", model);
                    json.put("dev.device", device);
                    json.put("dev.board", board);
                    json.put("scr.width", width);
                    json.put("scr.height", height);
                    json.put("scr.dpi", density);
                    json.put("scr.layout", layout);
                    json.put("scr.inch", screenInches);
                    json.put("scr.size", width + "x" + height);
                    try {
                        json.put("multisample", multisampleLevel);
                        // install referrer: from the client when ready, else the saved values
                        boolean referrerToSave = true;
                        long clickTime = 0L, appInstallTime = 0L;
                        boolean instantExperienceLaunched = false;
                        String response = null;
                        // When the client is ready, its values are saved to the default
                        // preferences. Later launches then skip the connection and read these
                        // saved values.
                        if (referrerClient != null && referrerClient.isReady()) {
                            ReferrerDetails referrerResponse = referrerClient.getReferrerDetails();
                            response = referrerResponse.getInstallReferrer();
                            clickTime = referrerResponse.getReferrerClickTimestampSeconds();
                            appInstallTime = referrerResponse.getInstallBeginTimestampSeconds();
                            instantExperienceLaunched = referrerResponse.getGooglePlayInstantParam();
                            SharedPreferences.Editor editorReferrer = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                            editorReferrer.putString("referrer.google", response);
                            editorReferrer.putLong("referrer.clickTime", clickTime);
                            editorReferrer.putLong("referrer.appInstallTime", appInstallTime);
                            editorReferrer.putBoolean("referrer.instantExperienceLaunched", instantExperienceLaunched);
                            editorReferrer.apply();
                            referrerToSave = false;
                        }
                        // Used when the client is missing or not ready. The intent.data and
                        // intent.extra keys are read only in this fallback.
                        if(referrerToSave){
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                            response = preferences.getString("referrer.google", "");
                            if(preferences.contains("referrer.clickTime")){
                                clickTime = preferences.getLong("referrer.clickTime", 0L);
                            }
                            if(preferences.contains("referrer.appInstallTime")){
                                appInstallTime = preferences.getLong("referrer.appInstallTime", 0L);
                            }
                            if(preferences.contains("referrer.instantExperienceLaunched")){
                                instantExperienceLaunched = preferences.getBoolean("referrer.instantExperienceLaunched", false);
                            }
                            if(preferences.contains("intent.data")){
                                json.put("intent.data", preferences.getString("intent.data", ""));
                            }
                            if(preferences.contains("intent.extra")){
                                json.put("intent.extra", preferences.getString("intent.extra", ""));
                            }
                        }
                        // response can be still null
                        json.put("referrer.clickTime", clickTime);
                        json.put("referrer.appInstallTime", appInstallTime);
                        json.put("referrer.instantExperienceLaunched", instantExperienceLaunched);
                        // The text after "?" (or the whole string) is lowercased, split on "&" and
                        // "=", and each decoded pair becomes a top-level field. For example,
                        // "utm_source=abc&utm_medium=x%20y" gives utm_source "abc" and utm_medium
                        // "x y".
                        if(response!=null && response.length()>1){
                            json.put("traffic.uri", response);
                            int startIndex = response.indexOf("?");
                            String responseNoTag = (startIndex<0 ? response.toLowerCase() : response.substring(startIndex+1).toLowerCase());
                            String[] pairs = responseNoTag.split("&");
                            int i = 0;
                            int count = pairs.length;
                            while (i < count) {
                                String pair = pairs[i];
                                // A pair without "=" is dropped, and for "a=b=c" only "b" is kept
                                // as the value.
                                String[] keyValue = pair.split("=");
                                if (keyValue.length > 1) {
                                    json.put(URLDecoder.decode(keyValue[0]), (URLDecoder.decode(keyValue[1])));
                                    URLDecoder.decode(keyValue[0]);
                                    URLDecoder.decode(keyValue[1]);
                                }
                                ++i;
                            }
                        }
                        else if (referrerStatus == 0) {
                            // With no referrer string, the status from ReferrerStateListener is
                            // reported instead, as listed for referrerStatus.
                            json.put("traffic.uri","referrer_client_undefined");
                        }
                        else if (referrerStatus == 1) {
                            json.put("traffic.uri","referrer_client_ok");
                        }
                        else if (referrerStatus == 2) {
                            json.put("traffic.uri","referrer_client_not_supported");
                        }
                        else if (referrerStatus == 3) {
                            json.put("traffic.uri","referrer_client_unavailable");
                        }
                        else if (referrerStatus == 4) {
                            json.put("traffic.uri","referrer_client_disconnected");
                        }
                        else {
                            json.put("traffic.uri", "referrer_client_unbelieveable");
                        }
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                }
                try {
                    json.put("vibro.available", Gdx.input.isPeripheralAvailable(Input.Peripheral.Vibrator));
                } catch (Exception exc2) {
                    exc2.printStackTrace();
                }
                try {
                    json.put("package", getPackageName());
                } catch (Exception exc1) {
                    exc1.printStackTrace();
                }
                try {
                    // The total is general plus big cores, as detectCpuCores found them; fields it
                    // did not set keep their GameContext defaults.
                    json.put("cpu_cores_total", GameContext.generalCores+GameContext.bigCores);
                    json.put("cpu_cores_general", GameContext.generalCores);
                    json.put("cpu_cores_big", GameContext.bigCores);
                    json.put("cpu_cores_used", GameContext.usedCores);
                } catch (Exception exc1) {
                    exc1.printStackTrace();
                }
                // The event is sent even if some parts above failed, with the fields added up to
                // that failure.
                EventTracker.getInstance().logEvent("App.Start", json);
                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                // Saves the level that this run ended up with, for the next onCreate to read.
                prefs.edit().putInt("multisample", multisampleLevel).apply();
                break;
            }
            case 105:
                // Saves lastNewsId so that the interstitial image for that news id is not offered
                // again.
                if(lastNewsId != 0){
                    SharedPreferences.Editor infoEditor = getPreferences(Context.MODE_PRIVATE).edit();
                    infoEditor.putLong("lastNewsID", lastNewsId);
                    infoEditor.apply();
                }
                break;
            case 106:
                // The show time gates the next promo round through promo.interval.days.
                long lastPromoShowTime = System.currentTimeMillis();
                SharedPreferences.Editor infoEditor = this.getPreferences(Context.MODE_PRIVATE).edit();
                infoEditor.putLong("last.promo.show", lastPromoShowTime);
                infoEditor.apply();
                break;
            case 107:
                // The click time and url let the same promo wait promo.interval.click.days before
                // it appears again.
                long lastPromoClickTime = System.currentTimeMillis();
                infoEditor = this.getPreferences(Context.MODE_PRIVATE).edit();
                infoEditor.putLong("last.promo.click", lastPromoClickTime);
                if(message.obj!= null && message.obj instanceof String){
                    infoEditor.putString("last.promo.click.url", (String)message.obj);
                }
                infoEditor.apply();
                break;
            // package name integrity checks
            case 150:
                // A package name whose length is not 31 is logged with the name and the app exits
                // through libGDX.
                if (getPackageName().length() != 31)
                {
                    logEventParam("fuck1", "name", getPackageName());
                    Gdx.app.exit();
                }
                break;
            case 151:
                // The name is split on dots, and its second segment must be 13 characters long.
                String[] gamePackage = getPackageName().split("[.]+");
                if (gamePackage[1].length() != 13)
                {
                    logEventParam("fuck2", "name", getPackageName());
                    Gdx.app.exit();
                }
                break;
            case 152:
                gamePackage = getPackageName().split("[.]+");
                // Unless the second segment equals a fixed name and there are exactly 4 segments,
                // the handler logs and throws NullPointerException on the main thread.
                if (!gamePackage[1].equals("indiegamework") || gamePackage.length != 4)
                {
                    logEventParam("fuck3", "name", getPackageName());
                    throw new NullPointerException();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards each message to handleAppMessage on the looper it was built on.
     */
    private static final class LauncherHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding on to a destroyed activity;
         * messages that arrive after it is collected are dropped.
         */
        private final WeakReference<AndroidLauncher> launcherRef;

        public LauncherHandler(AndroidLauncher launcher) {
            launcherRef = new WeakReference<AndroidLauncher>(launcher);
        }

        @Override
        public final void handleMessage(Message message) {
            AndroidLauncher launcher = launcherRef.get();
            if (launcher != null)
                launcher.handleAppMessage(message);
        }
    }

    /**
     * Tries a TCP connection with a 5-second timeout. Any IOException gives false, and
     * try-with-resources closes the socket.
     */
    private static boolean isPortOpen(int portNumber, String host) {
        try {
            try (Socket sock = new Socket()) {
                sock.connect(new InetSocketAddress(host, portNumber), 5 * 1000); // 5 sec
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Tries port 80 and then 443, so it can block for about 10 seconds and must run off the main
     * thread.
     */
    static boolean isHostReachable(AndroidLauncher instance, String host) {
        boolean reachable = isPortOpen(80, host);
        if (!reachable)
            reachable = isPortOpen(443, host);
        return reachable;
    }

    /**
     * Copies the stream byte by byte, and toString decodes the bytes with the platform's default
     * charset.
     */
    private static String readStream(BufferedInputStream in) throws IOException {
        BufferedInputStream reader = new BufferedInputStream(in);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int value = reader.read();
        while (value != -1) {
            baos.write((byte) value);
            value = reader.read();
        }
        return baos.toString();
    }

    /**
     * Returns the response body as it is, possibly with a trailing newline, or null on any
     * failure. The caller's startsWith check tolerates that newline.
     */
    static String fetchCountryCode(AndroidLauncher instance) {
        String ret = null;
        try {
            // The system property game10.country.url points the lookup at another server.
            URL url = new URL(System.getProperty("game10.country.url", "https://ipinfo.io/country"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The stream is closed by try-with-resources, and the finally block disconnects the
            // connection either way.
            try (BufferedInputStream in = new BufferedInputStream(conn.getInputStream())) {
                ret = readStream(in);
            } finally {
                conn.disconnect();
            }
            Log.d("INDIEGAMEWORK GAME#10", "getCountryCode: " + ret);
        } catch (MalformedURLException e) {
            Log.e("INDIEGAMEWORK GAME#10", "MalformedURLException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("INDIEGAMEWORK GAME#10", "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e("INDIEGAMEWORK GAME#10", "Exception: " + e.getMessage());
        }
        return ret;
    }

    // Counts the cores of the first cpufreq cluster and derives how many cores the game uses.
    static void detectCpuCores(AndroidLauncher launcher) {
        // availableProcessors counts the cores available to the process; 1 is kept if the call
        // throws.
        int numCpuCores = 1;
        try{
            numCpuCores = Runtime.getRuntime().availableProcessors();
        } catch (Exception ignored){}
        // relatedCpus[cpu] holds the ids read from that cpu's cluster file, for the skip check
        // below.
        int[][] relatedCpus = new int[numCpuCores][];
        // Holds up to four cluster sizes in the order they are read.
        int[] groupCores = {0, 0, 0, 0};
        int groupIndex = 0;
        for (int cpu = 0; cpu < numCpuCores; ++cpu) {
            // skip cores already listed in a cluster read before
            boolean notListed = true;
            // Setting index and group to their limits ends both loops once the cpu is found.
            for (int group = 0; group < numCpuCores; ++group) {
                for (int index = 0; relatedCpus[group] != null && index < relatedCpus[group].length; ++index) {
                    if (relatedCpus[group][index] == cpu) {
                        index = relatedCpus[group].length;
                        group = numCpuCores;
                        notListed = false;
                    }
                }
            }
            if (notListed) {
                FileInputStream fstream = null;
                try {
                    // The file lists the cpu ids that share this cpu's frequency domain, for
                    // example "0 1 2 3".
                    fstream = new FileInputStream("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/related_cpus");
                    BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
                    while (true) {
                        String[] line;
                        try {
                            // At the end of the file, readLine returns null, and the exception
                            // from split ends the loop.
                            line = br.readLine().split("[ ]+");
                        } catch (Exception e) {
                            break;
                        }
                        if (line.length > 0 && groupIndex < 4) {
                            int nextGroup = groupIndex + 1;
                            try {
                                // The cluster size is recorded before the ids are read, so it
                                // counts even if reading the ids fails.
                                groupCores[groupIndex] = line.length;
                                relatedCpus[cpu] = new int[line.length];
                                for (int index = 0; index < line.length; ++index) {
                                    int cpuId = Integer.getInteger(line[index]);
                                    relatedCpus[cpu][index] = cpuId;
                                }
                            } catch (Exception e) {
                                groupIndex = nextGroup;
                                break;
                            }
                            groupIndex = nextGroup;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        // Every core outside the first cluster counts as big. For example, 8 cores with a first
        // cluster of 4 give general 4, big 4 and usedCores 2. With all 4 cores in one cluster, big
        // is 0 and general 4 is above 3, so usedCores is 2. With 2 cores in one cluster, usedCores
        // keeps its default.
        if (groupCores[0] != 0) {
            int bigCores = numCpuCores - groupCores[0];
            boolean hasBigCores = bigCores != 0;
            GameContext.generalCores = groupCores[0];
            GameContext.bigCores = bigCores;
            GameContext.hasBigCores = hasBigCores;
            if (GameContext.hasBigCores) {
                GameContext.usedCores = GameContext.bigCores > 1 ? 2 : 1;
            } else {
                if (GameContext.generalCores > 3) {
                    GameContext.usedCores = 2;
                }
            }
        }
    }

    /**
     * Returns true when either store package is found; the update path uses it to decide whether
     * to rebuild the link.
     */
    static boolean isStoreInstalled() {
        Boolean googleStoreInstalled;

        googleStoreInstalled = isPackageInstalled("com.google.market");
        if (!googleStoreInstalled) {
            googleStoreInstalled = isPackageInstalled("com.android.vending");
        }
        return googleStoreInstalled;
    }
}
