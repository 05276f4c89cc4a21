/*
 * Runs the game as a libGDX ApplicationListener and acts as a static hub that the rest of the game
 * reaches through the class: cameras, the sprite batch, the active and queued screens, and ad,
 * purchase and remote-config state. The lifecycle callbacks forward to onCreateCameras, onRender,
 * onPause, onResume and onDispose, so the constructor must run first to set the launcher bridge
 * and the cameras those methods use. onCreateCameras sets a fixed 1200x1920 virtual viewport,
 * measures the device, seeds GameState on a first run and starts IntroScreen. From then on,
 * onRender updates and draws that screen each frame and swaps in any screen queued by setScreen.
 * The static report and open methods turn game events into named events with key/value data
 * through the launcher bridge, or into numeric codes through postMessage and postEmptyMessage.
 */
package com.vellelia.game10;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

import app.text.BaseScreen;
import app.text.LocalizedStrings;
import app.text.ScreenInputMultiplexer;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.WindowedMean;

import com.badlogic.gdx.math.Vector3;

import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Almost all state is static, so any class can read or change it without holding the instance. The
 * instance only carries the lifecycle methods that libGDX calls.
 */
public final class GameContext implements ApplicationListener {

  /**
   * Set by the constructor. Every report, ad and purchase method dereferences it, so calling any
   * of them before a GameContext exists throws a NullPointerException.
   */
  static LauncherBridge launcher;
  /**
   * While true, a frame whose screen.update returns false first sleeps in frameLimiter before
   * drawing. While false, every frame draws at once.
   */
  public static boolean limitFrames = true;
  /**
   * Monitor held only while the constructor replaces screenManager.
   */
  public static final Object lock = new Object();
  /**
   * Stores the bridge and launch mode and creates both cameras, whose viewports are filled in
   * later by create. It then sets platform to 0, forces the default locale to en_US, builds a
   * fresh input multiplexer and drops any screens still held in the static fields.
   */
  public GameContext(final LauncherBridge launcher, final int launchMode) {
    GameContext.launcher = launcher;
    
    GameContext.orthoCamera = new  OrthographicCamera();
    GameContext.perspectiveCamera = new  PerspectiveCamera();
    // Platform 0 makes isAndroid true. It also picks index 0 of shareUrls, reviewUrls, siteUrls
    // and privacyUrls.
    platform = 0;
    
    GameContext.launchMode = launchMode;
    
    // Launch mode 1 marks the small version. On a first run, onCreateCameras also copies
    // launchMode into GameState.language.
    isSmallVersion = launchMode == 1;
        
    System.out.println("Default locale:" +
        Locale.getDefault().toString());
    System.out.println("\nSetting default locale to US");
    // After this, any formatting that relies on the default locale produces the same text on every
    // device. For example, 1.5 formats with a '.' and not a ','.
    Locale.setDefault(new Locale("en", "US"));
    System.out.println("New default locale:" +
        Locale.getDefault().toString());


    synchronized (lock) {
      
      GameContext.screenManager = new  ScreenInputMultiplexer();
    }

    
    // screen and nextScreen are static and can outlive an earlier instance. Disposing and clearing
    // them here means the new instance starts with no screen until onCreateCameras sets one.
    if (GameContext.screen != null) {
      GameContext.screen.dispose();
      GameContext.screen = null;}
    if	(GameContext.nextScreen != null) {
      GameContext.nextScreen.dispose();
      GameContext.nextScreen = null;}

  }
  /**
   * Camera setup, device probing, first-run seeding and the first screen all happen in
   * onCreateCameras.
   */
  @Override
  public void create() {
    onCreateCameras();
  }

  /**
   * Nothing adapts on resize. The cameras keep the fixed 1200x1920 virtual viewport, and the scale
   * fields are measured once in onCreateCameras.
   */
  @Override
  public void resize(final int width, final int height) {
  }

  @Override
  public void render() {
    onRender();
  }

  @Override
  public void pause() {
    onPause();
  }

  @Override
  public void resume() {
    onResume();
  }

  @Override
  public void dispose() {
    onDispose();
  }

  /**
   * The screen that is updated and drawn every frame. It is set directly in onCreateCameras, or
   * through setScreen when no screen exists yet.
   */
  private static BaseScreen screen;
  /**
   * A screen queued by setScreen while another is active. onRender promotes it to screen once
   * pauseTimer is zero or below.
   */
  private static BaseScreen nextScreen;
  /**
   * Its integer value is sent with the complete and fail events. startGame clears it so each run
   * reports its own rate.
   */
  public static DrawUtils.SmoothedFloat smoothedFps = new  DrawUtils.SmoothedFloat();
    /**
     * Only used by onRender when limitFrames is true and the screen's update returned false.
     */
    private final static FrameLimiter frameLimiter = new  FrameLimiter();
  public static OrthographicCamera orthoCamera;
  public static PerspectiveCamera perspectiveCamera;
  public static SpriteBatch spriteBatch;
  /**
   * Replaced by a new vector on each onCreateCameras.
   */
  public static Vector3 renderer;
  public static ScreenInputMultiplexer screenManager;

  /**
   * Time left in the change between screens. While it is positive, onRender draws both screens and
   * subtracts the smoothed delta; at zero or below it swaps. setScreen always resets it to 0.
   */
  private static float pauseTimer;
  
  /**
   * Handles a won level in a fixed order: flush any pending shader error, flag a save, send the
   * complete event with streaks, fps, session mean and whole seconds played, advance the stage,
   * save, then post 111 with the new stage. For example, at stage 4 the event goes out, stage
   * becomes 5 and message 111 carries 5. It then steps bestScoreToday and score down by one,
   * counts the win and posts 150.
   */
  public static void reportComplete(final float secondsPlayed) {
    // A deferred shader error goes out with the next complete, fail or start. Any exception from
    // the report is swallowed so the game event still runs. The field is cleared even when the
    // report threw, so each error is sent at most once.
    if (pendingShaderError != null) {
      try {
        reportError("shader_error", shaderErrorKeys, pendingShaderError);} catch (Exception ignored) {
         }
      pendingShaderError = null;
    }

      
      int totalRounds = GameState.stage.get();
      GameState.saveInProgress = true;
      GameState.needsSave = true;
      launcher.sendToLauncherWithArrays("complete",
        new String[] {"win_streak", "lost_streak", "win_lost", "fps", "win_lost5", "play.sec"},
        new Object[] {GameState.winStreak.get(), GameState.lostStreak.get(), GameState.winLostFactor.get(),
                      smoothedFps.getIntValue(), GameState.sessionMean.getMean(), (int) secondsPlayed});
      GameState.stage.increment();
      GameState.save();
      launcher.postMessage(111, GameState.stage.get(), null);
      GameState.bestScoreToday.decrement();
      GameState.score.decrement();

      winCount++;
	  // Code 150 marks a completed level; reportFail posts 152 and startGame posts 151.
	  launcher.postEmptyMessage(150);
  }
    
    /**
     * Sends the fail event with actionNum under "progress" and difficulty under "disk". Unlike
     * reportComplete, it neither changes the stage nor saves. It counts the death, which onDispose
     * later uses to decide on a save.
     */
    static public void reportFail(final int actionNum, final int difficulty, final float elapsedSeconds) {
      if (pendingShaderError != null) {
        try {
          reportError("shader_error", shaderErrorKeys, pendingShaderError);} catch (Exception ignored) {
           }
        pendingShaderError = null;
      }

        
        final int percent = GameState.stage.get();
        launcher.sendToLauncherWithArrays("fail",
                          new String[] {"win_streak", "lost_streak", "win_lost", "progress", "disk", "fps", "win_lost5", "play.sec"},
                          new Object[] {GameState.winStreak.get(),
                          GameState.lostStreak.get(),
                          GameState.winLostFactor.get(),
                          actionNum,
                          difficulty, smoothedFps.getIntValue(), GameState.sessionMean.getMean(), (int) elapsedSeconds});
        deathCount++;
        launcher.postEmptyMessage(152);
    }
    public static void reportSecondChance() {
        launcher.sendToLauncher("second_chance");
    }
    /**
     * parameter must not be null because equals is called on it. Only a manual start is reported
     * as a start event. A parameter of "next", "second chance" or "restart" still counts the run,
     * flags a save and resets the fps average.
     */
    public static void startGame(final String parameter) {
      if (pendingShaderError != null) {
        try {
          reportError("shader_error", shaderErrorKeys, pendingShaderError);} catch (Exception ignored) {
           }
        pendingShaderError = null;
      }

        
        boolean isAutomatedStart = parameter.equals("next") || parameter.equals("second chance") || parameter.equals("restart");
        if (!isAutomatedStart) {
            launcher.sendToLauncherWithData("start", "param", parameter);
        }
        startCount++;
        // runCount is a long, so the total keeps growing past the int range.
        GameState.runCount = GameState.runCount + 1L;
        GameState.saveInProgress = true;
        GameState.needsSave = true;
        // Clearing here keeps frames from the previous run out of the fps sent with the next
        // complete or fail.
        smoothedFps.clear();
        launcher.postEmptyMessage(151);
    }
    /**
     * The values are listed in key order, so bytesLoaded lands under "length" and fromBackup under
     * "backup".
     */
    public static void reportLoad(final boolean noCloudSave, final boolean noLocalSave, final boolean fromBackup, final int bytesLoaded) {
        launcher.sendToLauncherWithArrays("load",
                          new String[] {"cloud.null", "file.null", "length", "backup"},
                          new Object[] {noCloudSave, noLocalSave, bytesLoaded, fromBackup});
    }
    public static void showAbout() {
        launcher.sendToLauncher("about");
    }
    /**
     * Shares the likeAttempts counter with reportLike. The post-increment sends the count before
     * this attempt, so the first like or dislike ever reported carries 0.
     */
    public static void reportDislike() {
        final int attemptNum = GameState.likeAttempts++;
        launcher.sendToLauncherWithData("dont_like", "attempt", attemptNum);
    }
    public static void showGift() {
        launcher.sendToLauncher("gift");
    }
    public static void reportLike() {
        final int attemptNum = GameState.likeAttempts++;
        launcher.sendToLauncherWithData("like", "attempt", attemptNum);
    }
    public static void showNoAds() {
        launcher.sendToLauncher("no_ads");
    }
    public static void showSkins() {
        launcher.sendToLauncher("skins");
    }
    /**
     * Sends at once with its own keys, unlike pendingShaderError, which waits for the next game
     * event.
     */
    public static void reportShaderError(final String shaderName, final String errorLog, final String vertexCode, final String fragmentCode) {
        launcher.sendToLauncherWithArrays("error_shader",
                          new String[] {"name", "log", "vertex", "fragment"},
                          new Object[] {shaderName, errorLog, vertexCode, fragmentCode});
    }
    public static void reportSkinReady(final int skinId) {
        launcher.sendToLauncherWithData("skin_ready", "id", skinId);
    }
    public static void showSkinSelect() {
        launcher.sendToLauncher("skin_select");
    }
    
    public static void openFacebook() {
        launcher.sendToLauncher("facebook");
        
        try {
            final Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("fb://page/000000000000/"));
            LauncherBridge.launcher.startActivity(intent);
        } catch (final Exception e) {
            launcher.openUri("https://www.facebook.com/examplegames");
        }
    }
    
    /**
     * Hands the web address to libGDX with no fallback.
     */
    public static void openTwitter() {
        launcher.sendToLauncher("twitter");
        Gdx.net.openURI("https://twitter.com/examplegames");
    }


    
  /**
   * Keys sent with pendingShaderError by the flush at the top of reportComplete, reportFail and
   * startGame.
   */
  public static String[] shaderErrorKeys = {"name", "shader_name", "shader_log", "is_compiled", "mesh_name", "is_instanced"};
  /**
   * null means no shader error is waiting to be sent.
   */
  public static Object[] pendingShaderError = null;
  /**
   * Always reports the failure and always ends the purchase. The fail counter and the ad follow-up
   * only happen when a purchase was actually in progress. If ads are still on,
   * handleAdResult(true) posts codes 0 and 3.
   */
  public static void onPurchaseFailed(final int skuTypeId, final int responseCode, final String message) {
      launcher.sendToLauncherWithArrays("iap:failed",
                        new String[] {"sku_type_id", "reason_id", "reason_text"},
                        new Object[] {skuTypeId, responseCode, message});
        if (purchaseInProgress) {
            // 1920 in adFreeState means ads are removed, as noted at that field.
            if (adFreeState.get() != 1920) {
                handleAdResult(true);
            }
            purchaseFailCount++;
        }
        purchaseInProgress = false;
  }
    
  /**
   * SKU types 0 and 1 remove ads and post code 1 through handleAdResult(false). Type 2 grants the
   * skin whose index is skuProductId. Any other type is only reported. Every call reports, counts
   * the purchase and ends the purchase state.
   */
  public static void onPurchaseComplete(final int skuTypeId, final int skuProductId) {

        
        if (skuTypeId == 1 ||
            skuTypeId == 0) {
            removeAds();
            handleAdResult(false);
        }
        
        else if (skuTypeId == 2) {
            final int skinIndex = skuProductId;
            // Sets one bit per owned skin; product 3, for example, ors in 1 << 3 = 8. The shift is
            // an int shift, so a distinct positive bit needs an index from 0 to 30: 1 << 31 is
            // negative and Java uses only the low five bits of the shift count.
            GameState.skinsOwned.orBits(1 << skinIndex);
        }
        
        launcher.sendToLauncherWithArrays("iap:complete",
                          new String[] {"sku_type_id", "sku_product_id"},
                          new Object[] {skuTypeId, skuProductId});
        purchaseDoneCount++;
        purchaseInProgress = false;
  }
    /**
     * Ignored while a purchase is in progress, so repeated taps start only one. The id sent is 1
     * when adFreePending already holds 1920 and 0 otherwise. Code 100 is then posted.
     */
    public static void startPurchase() {
        if (!purchaseInProgress) {
            purchaseInProgress = true;
            
            int adType = adFreePending.get() != 1920 ? 0 : 1;
            
            launcher.sendToLauncherWithArrays("iap:start",
                              new String[] {"what", "id"},
                              new Object[] {"no_ads", adType});
            launcher.postEmptyMessage(100);
            purchaseStartCount++;
        }
    }

    /**
     * Posts 101 every time and leaves purchaseInProgress true. A following startPurchase therefore
     * does nothing until onPurchaseFailed or onPurchaseComplete clears the flag.
     */
    public static void cancelPurchase(){
        if (!purchaseInProgress) {
            purchaseInProgress = true;
        }
        launcher.postEmptyMessage(101);
    }
    /**
     * Acts only on the first call. Later calls find 1920 already stored and skip the save flag and
     * the screen notice.
     */
    public static void removeAds() {
        if (adFreeState.get() != 1920) {
            adFreeState.set(1920);
            GameState.noAds = true;
            GameState.needsSave = true;
            if (screen != null) {
                screen.onAdsRemoved();
            }
        }
    }
    /**
     * Platform 0 is Android and 1 is iOS; any other value makes both checks false.
     */
    public static boolean isAndroid() {
      return platform == 0;
    }
    public static boolean isIos() {
      return platform == 1;
    }
    /**
     * vibroDefault 100 always reports no vibrator, matching the guard in the vibrate methods.
     */
    public static boolean hasVibrator() {
      return vibroDefault == 100 ? false : Gdx.input.isPeripheralAvailable(Input.Peripheral.Vibrator);
    }
    /**
     * On any platform but 1, opens the store search from marketUrls[0]. On platform 1, posts 113
     * with a fixed numeric id for the bridge to handle.
     */
    public static void showMoreGames() {
        launcher.sendToLauncherWithData("more_games", "place", 1);
        if (platform != 1) {
            launcher.openUri(marketUrls[0]);
        } else {
            launcher.postMessage(113, 0, 974683094);
        }
    }
    /**
     * Any exception, including a NullPointerException when no screen is set, counts as not ready.
     */
    public static boolean isScreenReady() {
      try {
        return screen.isReady();
      } catch (Exception ignored) {
        
      }
      return false;}
    /**
     * With ads still on, true posts 0 and then 3 and false posts 1. Once ads are removed, both
     * cases post 1.
     */
    static public void handleAdResult(final boolean clearTimer) {
        if (adFreeState.get() != 1920) {
            if (clearTimer) {
                launcher.postEmptyMessage(0);
                launcher.postEmptyMessage(3);
            } else {
                launcher.postEmptyMessage(1);
            }
        } else {
            launcher.postEmptyMessage(1);
        }
    }
    public static void openPrivacy() {
      launcher.sendToLauncher("visit_privacy");
      // privacyUrls and siteUrls hold three entries, so platform must be 0, 1 or 2 here or the
      // lookup throws ArrayIndexOutOfBoundsException.
      Gdx.net.openURI(privacyUrls[platform]);
    }
    public static void openSite() {
      launcher.sendToLauncherWithData("visit_site", "place_id", 1);
      Gdx.net.openURI(siteUrls[platform]);
    }
    /**
     * Ends the sound suppression that onSuspend begins, then calls onShow on the current screen if
     * there is one.
     */
    public static void onStop() {
        GameAssets.endSoundSuppression();
        final int loadState = GameState.loadState;
        if (GameContext.screen != null) {
            GameContext.screen.onShow();
        }
    }

    public static void onSuspend() {
        GameAssets.beginSoundSuppression();
        final int loadState = GameState.loadState;
    }

    /**
     * Passes the hide on to the current screen. It does nothing when no screen is set.
     */
    public static void onHide() {
        if (GameContext.screen != null) {
            GameContext.screen.onHide();
        }
    }
    
    /**
     * A configured rateUrl longer than four characters wins; anything shorter, including the empty
     * default, falls back by platform. Platform 0 opens reviewUrls[0], platform 1 posts 112, and
     * any other platform opens nothing after the report.
     */
    public static void openRate() {
      launcher.sendToLauncher("rate");

      if (rateUrl != null && rateUrl.length() > 4) {
          
          Gdx.net.openURI(rateUrl);
      } else {
          
          if (platform == 0) {
              
              Gdx.net.openURI(reviewUrls[platform]);
          } else if (platform == 1) {
              
              launcher.postMessage(112, 0, null);
          }
      }
    }
    /**
     * Picks the wait by days played. Day counts 0 and 1 use adDelayLow (95 by default), 2 uses
     * adDelayMid (90), and 3 or more use adDelayHigh (80).
     */
    private static int getAdWaitSeconds() {
      return GameState.daysCount.get() < 2 ? adDelayLow.get() : (GameState.daysCount.get() < 3 ? adDelayMid.get() : adDelayHigh.get());
    }
    /**
     * Sets the start of the ad wait to now, shifted by timerValue times the current wait in whole
     * seconds. A negative value backdates it so the wait ends sooner. With a 95-second wait, -0.5
     * gives -47.5, and the long cast truncates that to -47 seconds. Zero leaves the start at now.
     */
    public static void setAdWaitTimer(final float timerValue) {
      adWaitStartNanos = System.nanoTime();
        if (timerValue != 0) {
          adWaitStartNanos +=  (((long) (getAdWaitSeconds() * timerValue))) * 1000000000L;
        }
    }
    public static void checkAdTimeout() {
        // Elapsed time is cut to whole seconds and must exceed the wait. With a 90-second wait,
        // code 4 is first posted once 91 full seconds have passed. It keeps being posted on each
        // call until setAdWaitTimer moves the start, as onInterstitialShown does.
        if (adFreeState.get() != 1920 && (System.nanoTime() - GameContext.adWaitStartNanos)/1000000000L > getAdWaitSeconds()) {

                launcher.postEmptyMessage(4);

        }
    }

    public static void openAppStore() {
        AndroidLauncher.openAppStore();
    }
    
    /**
     * The same elapsed-time test as checkAdTimeout, but it ignores adFreeState and posts nothing.
     */
    public static boolean isAdTimedOut() {
        boolean muteLog = (System.nanoTime() - GameContext.adWaitStartNanos)/1000000000L > getAdWaitSeconds();
        return muteLog;
    }
    
    /**
     * Sends a text made of the description, the platform share link and as many hashtags as fit a
     * 140-character budget. The budget counts the description, link and 5 extra characters.
     */
    public static void shareUs(final String description) {
        launcher.sendToLauncher("share");
        // shareUrls has two entries, so this only works on platforms 0 and 1.
        final String referenceUrl = shareUrls[platform];
        final String[] hashTags = { "", "#games ", "", "#examplegames " };
        // Tags 0 and 2 depend on the platform. On another platform they stay empty and add nothing
        // to the text.
        if (platform == 0) {
            hashTags[0] = "#androidgames ";
            hashTags[2] = "#android ";
        } else if (platform == 1) {
            hashTags[0] = "#iosgames ";
            hashTags[2] = "#ios ";
        }
        String safeText = "";
        int currentLength = description.length();
        int urlLen = referenceUrl.length();
        // hash tags are added only while the text stays within 140 characters
        int tagLimit = 140;
        int totalLen = currentLength + urlLen + 5;
        // A tag is appended only if the space left is strictly larger than its length, and each
        // accepted tag uses its length plus one. For example, a 20-character description and a
        // 90-character link start at 115, leaving 25. "#androidgames " (14) fits, leaving 10.
        // "#games " (7) fits, leaving 2, so neither later tag fits.
        for (int i = 0; i < 4; i++) {
            final int remainingSpace = tagLimit - totalLen;
            if (remainingSpace > hashTags[i].length()) {
                safeText += hashTags[i];
                totalLen += hashTags[i].length() + 1;
            }
        }
        // String 74 from LocalizedStrings titles the share chooser.
        final String shareChooserTitle = LocalizedStrings.getText(74);
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        final String body = description + " " + referenceUrl + " " + safeText;
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        shareIntent.setType("text/plain");
        try {
            LauncherBridge.launcher.startActivity(Intent.createChooser(shareIntent, shareChooserTitle));
        } catch (final ActivityNotFoundException e) {
            Log.w("Example Game5", "shareUs: Activity Not Found");
        }
    }

    /**
     * Restarts the ad wait from now, so the next checkAdTimeout fires one full wait after this
     * interstitial.
     */
    public static void onInterstitialShown() {
        interstitialCount++;
        adCountdown--;
        setAdWaitTimer(0.0F);
    }
    
    /**
     * Vibration needs vibroDefault other than 100 and a positive GameState.vibroMode. Off platform
     * 1, it vibrates through libGDX for mediumVibrateMs and ignores any failure. On platform 1 it
     * posts 116 instead.
     */
    public static void vibrateShort(){
        if (vibroDefault != 100 && GameState.vibroMode > 0) {
            if (platform != 1) {
                try {
                    Gdx.input.vibrate(mediumVibrateMs);
                } catch (final Exception ignored) {
                    
                }
            } else {
                launcher.postEmptyMessage(116);
            }
        }
    }
    /**
     * volatile because isAdReady starts a separate thread for the readiness check while callers
     * read this flag from their own thread.
     */
    public static volatile boolean adReady = false;

    private static volatile long lastAdCheckMillis = 0;
    
    /**
     * Returns the current flag at once and never waits. When no ad is ready, it starts a
     * background AdCheckTask at most once every 20 seconds. A lastAdCheckMillis of 0 makes the
     * first call start one immediately. A result found by that task only shows up on a later call.
     */
    public static boolean isAdReady() {
        // re-check at most every 20 seconds while no ad is ready
        if (!adReady && System.currentTimeMillis() - lastAdCheckMillis > 20000) {
            lastAdCheckMillis = System.currentTimeMillis();
            new Thread(new AdCheckTask()).start();
        }
        return adReady;
    }
    
    /**
     * Same guards as vibrateShort. Off platform 1 it vibrates for shortVibrateMs; on platform 1 it
     * posts 115.
     */
    public static void vibrateMedium(){
        if (vibroDefault != 100 && GameState.vibroMode > 0) {
            if (platform != 1) {
                try {
                    Gdx.input.vibrate(shortVibrateMs);
                } catch (final Exception ignored) {
                    
                }
            } else {
                launcher.postEmptyMessage(115);
            }
        }
    }
    
    static public void reportLevel(final int levelNum) {
        launcher.postMessage(6, levelNum, null);
    }
    
    /**
     * Same guards again. Off platform 1 it vibrates for longVibrateMs; on platform 1 it posts 114.
     */
    public static void vibrateLong() {
        if (vibroDefault != 100 && GameState.vibroMode > 0) {
            if (platform != 1) {
                try {
                    Gdx.input.vibrate(longVibrateMs);
                } catch (final Exception ignored) {
                    
                }
                
            } else {
                launcher.postEmptyMessage(114);
            }
        }
    }
    /**
     * Only a paused game resumes, so a second resume does nothing. The time spent paused is taken
     * off freeGiftTimer, so 30,000 ms paused removes 30 seconds. The screen resumes, continuous
     * rendering restarts, and sound suppression ends only if beginSoundSuppression returned false
     * at pause time.
     */
    public final void onResume() {
        System.out.println("Game.resume() - set game resume. Game." + this);
        if (paused) {
            paused = false;
            if (pausedAtMillis > 0) {
                final long pauseDelta = System.currentTimeMillis() - pausedAtMillis;
                // convert into seconds
                final float frozenTime = pauseDelta * 0.001f;
                GameState.freeGiftTimer -= frozenTime;
            }
            if (screen != null) {
                screen.resume();
            }
            Gdx.graphics.setContinuousRendering(true);
            final int loadState = GameState.loadState;
            if (!wasScreenLoaded) {
                GameAssets.endSoundSuppression();
            }

        }
    }
    /**
     * adResetAfterRewarded 1 restarts the ad wait from now. 2 or higher backdates it by half the
     * wait. 0 leaves it as is.
     */
    public static void onRewardEarned() {
      secondChanceCount++;
        if (adResetAfterRewarded == 1)
        {
            setAdWaitTimer(0.0F);
        } else if (adResetAfterRewarded >= 2) {
            setAdWaitTimer(-0.5f);
        }
        if (screen != null) {
            screen.onSecondChance();
        }
    }
    
    /**
     * With a screen active, the new one is only queued and onRender swaps it in; a second call
     * before that swap replaces the queued screen. With no screen, it takes effect at once. The
     * fps window is cleared so the new screen starts without old frame times.
     */
    public static void setScreen ( final GameScreen newScreen) {
        if (screen != null) {
            pauseTimer = 0.0F;
            nextScreen = newScreen;
        } else {
            screen = newScreen;
            pauseTimer = 0.0F;
            fpsMean.clear();
        }
    }
    
    /**
     * Posts 107 with the URL, opens it, then reports the button.
     */
    public static void openCrossPromoButton(final String url) {
        launcher.postMessage(107, 0, url);
        openUrl(url);
        launcher.sendToLauncherWithData("cross_promo_button", "url", url);
    }
    public static void openNewGameButton(final String url) {
        launcher.postEmptyMessage(105);
        openUrl(url);
        launcher.sendToLauncherWithData("new_game_button", "url", url);
    }
    /**
     * Platform 0 opens the URL through the bridge. Elsewhere, a URL that starts with digits is
     * read as a numeric id and posted with code 113. For example, "123abc" gives 123. Off platform
     * 0, an empty URL throws StringIndexOutOfBoundsException, and a digit run too long for a long
     * throws NumberFormatException.
     */
    public static void openUrl(final String url) {
        if (platform == 0) {
            launcher.openUri(url);
        } else if (Character.isDigit(url.charAt(0))) {
            // a leading number is treated as an app store id
            int i;
            for(i = 0; i < url.length(); ++i) {
                if (!Character.isDigit(url.charAt(i))) {
                    break;
                }
            }
            final Long id = Long.parseLong(url.substring(0, i));
            launcher.postMessage(113, 0, id);
        } else {
            Gdx.net.openURI(url);
        }
    }
    
    /**
     * Posts 106 and reports; it opens no URL itself. openNewGameScreen below does the same with
     * 104.
     */
    public static void openCrossPromoScreen(final String url) {
      launcher.postEmptyMessage(106);

        launcher.sendToLauncherWithData("cross_promo_screen", "url", url);
    }
    public static void openNewGameScreen(final String url) {
      launcher.postEmptyMessage(104);

        launcher.sendToLauncherWithData("new_game_screen", "url", url);
    }
    /**
     * Id 0 reports the interstitial and any other id reports the rewarded ad. Each reports only if
     * its log.notready switch is on, with the age in whole seconds. Message -1 is posted in every case.
     */
    public static void reportAdNotReady(final int id) {
        if (id == 0) {
            if (logNotReadyInterstitial) {
                final int timer = (int)((System.currentTimeMillis() - interstitialRequestTime) / 1000L);
                launcher.sendToLauncherWithArrays("ads_interstitial_not_ready",
                                  new String[] {"stateCode", "wait_timer", "state_timer"},
                                  new Object[]{interstitialStateCode, interstitialWaitTimer, timer});
            }
        } else if (logNotReadyRewarded) {
            final int timer = (int)((System.currentTimeMillis() - rewardedRequestTime) / 1000L);
            launcher.sendToLauncherWithArrays("ads_rewarded_not_ready",
                              new String[] {"stateCode", "wait_timer", "state_timer"},
                              new Object[]{rewardedStateCode, rewardedWaitTimer, timer});
        }
        launcher.postEmptyMessage(-1);
    }
    
    /**
     * The event name carries the count, so 3 days in a row reports "days.row_3" and posts 110 with
     * 3.
     */
    public static void reportDayRow(final int daysInRow) {
        launcher.sendToLauncher("days.row_" + Integer.toString(daysInRow));
        launcher.postMessage(110, daysInRow, null);
    }
    /**
     * Five days reports "day_5" and posts 109 with 5.
     */
    public static void reportDay(final int daysCount) {
        launcher.sendToLauncher("day_" + Integer.toString(daysCount));
        launcher.postMessage(109, daysCount, null);
    }
    
    public static void reportDebug(final String[] keys, final Object[] values) {
        launcher.sendToLauncherWithArrays("debug", keys, values);
    }

    public static void reportError(final String eventName, final String[] keys, final Object[] values) {
        launcher.sendToLauncherWithArrays(eventName, keys, values);
    }
    /**
     * Only the first pause acts. It records the time for onResume and starts sound suppression,
     * remembering the result in wasScreenLoaded. It then pauses the screen and stops continuous
     * rendering. The game is saved unless the current screen is an IntroScreen or a GameScreen.
     */
    public final void onPause() {
        System.out.println("Game.pause() - set game paused. Game." + this);
        if (!paused) {
            paused = true;
            pausedAtMillis = System.currentTimeMillis();

            wasScreenLoaded = GameAssets.beginSoundSuppression();
            final int loadState = GameState.loadState;
            if (screen != null) {
                screen.pause();
            }
            Gdx.graphics.setContinuousRendering(false);
            if (!(screen instanceof IntroScreen)
                    && !(screen instanceof GameScreen)) {
                System.out.println("Save game on pause");
                GameState.save();
                System.out
                        .println("Game.pause() - end");
            }
        }


    }
    /**
     * -1 until the first onPause stores a time; onResume adjusts the gift timer only when this is
     * positive.
     */
    static long pausedAtMillis = -1L;

    
    /**
     * Keeps limited frames at least 33 ms apart, measured from the end of the previous wait.
     */
    public static final class FrameLimiter {
        
        private long lastFrameMillis;
        
        public FrameLimiter() {
            this.lastFrameMillis = System.currentTimeMillis();
        }
        
        // sleeps out the rest of a 33 ms frame
        public final float waitForFrame() {
            // Example: if the last frame ended 20 ms ago, delayMs is 13, the thread sleeps 13 ms
            // and the method returns 13 * 0.0001 = 0.0013. onRender adds that return value to the
            // next frame's delta. An interrupted sleep is ignored.
            final long frameDuration = 0x21;
            final long delayMs = frameDuration - (System.currentTimeMillis() - this.lastFrameMillis);
            float frozenTime;
            if (delayMs > 0L) {
                frozenTime = delayMs * 0.0001f;
                try {
                    Thread.sleep(delayMs);
                }
                catch (final InterruptedException ex) {}
            }
            else {
                frozenTime = 0.0f;
            }
            // Taken after the sleep, so the next frame is timed from when this one woke.
            this.lastFrameMillis = System.currentTimeMillis();
            return frozenTime;
        }
    }
    /**
     * The frame limiter's return value, added once to the next delta and then reset to 0.
     */
    private static float carryOverSeconds = 0.0f;
    /**
     * Device details posted to the launcher with code 102. Null GL strings become "empty" so the
     * receiver always gets text. The no-argument constructor leaves every field at 0 or null.
     */
    static final class DeviceInfo {
        int memoryMb;
        String glVersion;
        String glVendor;
        String glRenderer;
        DeviceInfo(final int memoryMb, final String glVersion, final String glVendor, final String glRenderer) {
            super();
            this.memoryMb = memoryMb;
            this.glVersion = ((glVersion != null) ? glVersion : "empty");
            this.glVendor = ((glVendor != null) ? glVendor : "empty");
            this.glRenderer = ((glRenderer != null) ? glRenderer : "empty");
        }
        DeviceInfo() {
            super();
        }
    }
    /**
     * Does nothing while paused or before a screen exists. The frame counter restarts at 0 when it
     * reaches Integer.MAX_VALUE.
     */
    public final void onRender() {
        if (!paused && screen != null) {
            final int nextFrame = frameCounter + 1;
            frameCounter = nextFrame;
            if (nextFrame == Integer.MAX_VALUE) {
                frameCounter = 0;
            }
            final float delta = Gdx.graphics.getDeltaTime() + carryOverSeconds;
            carryOverSeconds = 0.0f;
            // Caps the step at 0.1 s, so a 0.25 s hitch moves the game as if 0.1 s passed.
            final float safeDelta = (delta > 0.1f) ? 0.1f : delta;
            fpsMean.addValue(safeDelta);
            // libGDX WindowedMean returns 0 until all its 20 slots are filled, so the first frames
            // after a clear run with a zero delta.
            final float smoothedDelta = fpsMean.getMean();
            if (nextScreen == null) {
                if (screen.update(smoothedDelta) || !limitFrames) {
                    // nextScreen is checked again because update may have called setScreen. In
                    // that case, the same frame already draws the queued screen.
                    if (nextScreen == null) {
                        screen.render(smoothedDelta, true);
                    } else if (pauseTimer > 0) {
                        screen.render(smoothedDelta, true);
                        nextScreen.render(smoothedDelta, false);
                    } else {
                        nextScreen.render(smoothedDelta, true);
                    }
                } else {
                    // Reached only when limitFrames is on and update returned false. The sleep's
                    // return value carries into the next frame's delta.
                    carryOverSeconds = frameLimiter.waitForFrame();
                    if (nextScreen == null) {
                        screen.render(smoothedDelta, true);
                    } else if (pauseTimer > 0) {
                        screen.render(smoothedDelta, true);
                        nextScreen.render(smoothedDelta, false);
                    } else {
                        nextScreen.render(smoothedDelta, true);
                    }
                }
            }
            else {
                // cross-fade to the next screen, then swap it in
                if (pauseTimer > 0) {
                    pauseTimer -= smoothedDelta;
                    screen.render(smoothedDelta, true);
                    nextScreen.update(smoothedDelta);
                    nextScreen.render(smoothedDelta, false);
                }
                else {
                    // The old screen is paused and disposed before the queued one takes over. The
                    // new screen is updated and drawn in this same frame, so no frame goes by
                    // without a screen drawn.
                    screen.pause();
                    if (screen != null) {
                        screen.dispose();
                        screen = null;
                    }
                    screen = nextScreen;
                    nextScreen = null;
                    screen.update(smoothedDelta);
                    screen.render(smoothedDelta, true);
                }
            }
        }
    }
    /**
     * Holds the last 20 clamped frame deltas; their mean is the delta each screen receives.
     */
    private static WindowedMean fpsMean = new WindowedMean(20);
    static int frameCounter = 0;
    
    public final void onCreateCameras() {
      // A fixed 1200x1920 virtual space. Centring the camera at half width and height puts world
      // (0,0) at the bottom-left corner of the view.
      GameContext.orthoCamera.viewportWidth = 1200;
      GameContext.orthoCamera.viewportHeight = 1920;
      GameContext.orthoCamera.position.set(GameContext.orthoCamera.viewportWidth / 2, GameContext.orthoCamera.viewportHeight / 2,0);
      GameContext.orthoCamera.update();
      // 55 degree view from the origin looking along +z with +y up, clipped from 0.1 to 2000
      // units.
      perspectiveCamera.fieldOfView = 55;
      perspectiveCamera.viewportWidth = 1200;
      perspectiveCamera.viewportHeight = 1920;
      perspectiveCamera.near = 0.1f;
      perspectiveCamera.far = 2000f;
      perspectiveCamera.position.set(0f,0f,0f);
      perspectiveCamera.lookAt(0f,0f,1f);
      perspectiveCamera.up.x = 0f;
      perspectiveCamera.up.y = 1f;
      perspectiveCamera.up.z = 0f;
      perspectiveCamera.update();

      
      // Platform 1 skips the RAM read, so memoryMb keeps its previous value (0 by default).
      if (platform != 1) {
          final RandomXS128 random = DrawUtils.random;
          int ramMb;
          synchronized (DrawUtils.class) {
              long memory = 0L;
              try {
                  // total RAM in kB from the first line of /proc/meminfo
                  final RandomAccessFile file = new RandomAccessFile("/proc/meminfo", "r");
                  final String line = file.readLine();
                  file.close();
                  // The first meminfo line ends with the total in kB. Text before " kB" is split
                  // on spaces and the last token is parsed, and whole-number division by 1024
                  // gives MB. For example, 3891280 kB becomes 3800 MB. Any failure leaves memory
                  // at 0.
                  final String[] parts = line.split(" kB")[0].split(" ");
                  memory = Long.parseLong(parts[parts.length - 1]);
                  memory = Math.round(memory / 1024L);
              } catch (Exception e) {
                  e.printStackTrace();
              }
              ramMb = (int) memory;
          }
          memoryMb = ramMb;
      }
      
            try {

                Gdx.app.getGraphics().getBackBufferWidth();
                Gdx.app.getGraphics().getBackBufferHeight();
                screenWidthPx = Gdx.app.getGraphics().getBackBufferWidth();
                screenHeightPx = Gdx.app.getGraphics().getBackBufferHeight();
                // Width and height are swapped when needed so width is always the shorter side, as
                // on a portrait screen.
                if (screenWidthPx > screenHeightPx) {
                    final int temp = screenWidthPx;
                    screenWidthPx = screenHeightPx;
                    screenHeightPx = temp;
                }
                // Example for a 1080x2340 screen: scaleX = 0.4615, scaleY = 0.8205, scaleWidth =
                // 0.9 and scaleHeight = 1.21875. That gives scaleFactor = 0.7385 and uiScale =
                // 1.3542.
                scaleX = screenWidthPx / (float) screenHeightPx;
                scaleY = 1920 / (float) screenHeightPx;
                GameContext.scaleWidth = screenWidthPx / 1200.0f;
                GameContext.scaleHeight = screenHeightPx / 1920.0f;
        // A height times scaleFactor draws as long on screen as the same width, so shapes stay
        // round; uiScale does the same for a width. Both are 1 on a 1200x1920 screen.
        scaleFactor = scaleWidth / scaleHeight;
        uiScale = scaleHeight / scaleWidth;
                lowEndGpu = false;

                final GL20 gl = Gdx.gl;
                if (gl != null) {
                    String glRenderer = gl.glGetString(GL20.GL_RENDERER);
                    String glVendor = Gdx.gl.glGetString(GL20.GL_VENDOR);
                    // The check is case-insensitive; either a renderer containing GC1000 or a
                    // Vivante vendor string marks a low-end GPU. An exception anywhere in this
                    // block is swallowed and leaves any fields not yet assigned at their earlier
                    // values.
                    if ((glRenderer != null && glRenderer.toUpperCase().contains("GC1000"))
                            || (glVendor != null && glVendor.toUpperCase().contains("VIVANTE"))
                    ) {
                        lowEndGpu = true;
                    }
                }
              
                
            }
            catch (Exception e) {

          }
            final DeviceInfo deviceInfo = new DeviceInfo(memoryMb, Gdx.gl20.glGetString(GL20.GL_VERSION),
                Gdx.gl20.glGetString(GL20.GL_VENDOR),
                Gdx.gl20.glGetString(GL20.GL_RENDERER));
                                  
            // Posted to the launcher even when the GL probe above failed.
            launcher.postMessage(102, 0, deviceInfo);
      
        // A second create disposes the previous batch before making a new one, so its GL resources
        // are released.
        if (spriteBatch != null) {
          spriteBatch.dispose();
            spriteBatch = null;
        }
        spriteBatch = new SpriteBatch();
       GameContext.renderer = new Vector3();
        // A negative loadState marks a first run. This block zeroes the counters, sets up skin
        // missions and picks a detail limit, then sets loadState to 0 so the block runs only once
        // per fresh state.
        if (GameState.loadState < 0) {
            GameState.loadState = 0;

                GameState.actionCount = 0L;
                GameState.runCount = 0L;
                GameState.likeInterval = likeIntervalFirstRun;
            GameState.daysCount.add(4);
            GameState.daysInRow.add(5);
            GameState.stage.add(3);
            GameState.score.add(3L);
            GameState.bestScore.add(3L);
            GameState.bestScoreToday.add(3L);
            GameState.lastScore.add(3L);
            GameState.winStreak.add(11);
            GameState.lostStreak.add(11);
            GameState.winLostFactor.add(11);
            GameState.skinIndex.reset();
            GameState.skinsOwned.set(21L);
            GameState.skinsOwned.add(-20L);
            GameState.coins.add(3L);
            // The missions array is created only if missing; every slot is then replaced. For
            // example, a skin with offset 7 gets a target of 40.
            if (GameState.missions == null) {
                GameState.missions = new SkinMission[GameState.skinCount];
            }
            for (int i = 0; i < GameState.skinCount; i++) {
                GameState.missions[i] = new SkinMission();
                // setMode's target is 47 - offset.
                if (i > 0) GameState.missions[i].setMode(GameState.skinMissions[i][0], 47 - GameState.skinMissions[i][1]);
                // Skin 0 is owned from the start, so its mission is done.
                else GameState.missions[i].markDone();
            }
            GameState.saveInProgress = false;
            GameState.needsSave = false;
            // The launch mode picks the language, and loadLanguage below applies it.
            GameState.language = launchMode;
            // A limit of 3 needs at least 700 MB and no low-end GPU. A device whose RAM read
            // failed or was skipped has memoryMb 0 and gets 0.
            if (memoryMb >= 700 && !lowEndGpu) {
                GameState.limit = 3;
            } else {
                GameState.limit = 0;
            }

        }
        GameState.lostStreak.get();
       GameState.winStreak.get();
       GameState.winLostFactor.get();
        // Loads the strings before the first screen is built, so screens created afterwards look
        // up text in the chosen language.
        LocalizedStrings.loadLanguage(GameState.language);

        
        // Set directly instead of through setScreen, so it starts on the next rendered frame with
        // no swap.
        GameContext.screen = new IntroScreen();
    }
    /**
     * Saves only if a win or a death was recorded since the process started. It then disposes both
     * screens, the shared assets and the batch, and clears the static references.
     */
    public final void onDispose() {
      if (winCount != 0 || deathCount != 0) {GameState.save();}
  
        
        System.out.println("Game#10: Game.dispose() by system");
      if (GameContext.screen != null) {
          GameContext.screen.dispose();
      }
      if (nextScreen != null) {
        nextScreen.dispose();
      }
      GameContext.screen = null;
      nextScreen = null;

      final RandomXS128 rng = DrawUtils.random;
      
      GameAssets.dispose();
      if (spriteBatch != null) {
      	spriteBatch.dispose();
        spriteBatch = null;
      }
    }

    public static volatile int memoryMb = 0;
    public static volatile int music = 1;
    public static volatile int sound = 1;
    public static volatile int logLevel = 0;
    public static volatile boolean isTablet = false;
    public static volatile boolean lowEndGpu = false;
    /**
     * -1 until the constructor sets it. It selects entries in the URL arrays below: shareUrls and
     * reviewUrls have two entries, while siteUrls and privacyUrls have three.
     */
    public static int platform = -1;
    public static volatile long firstLaunchMillis = 0L;
    public static int startCount = 0;
    public static int winCount = 0;
    public static int deathCount = 0;
    public static int interstitialCount = 0;
    public static int secondChanceCount = 0;
    public static volatile long lastInterstitialDay = 0L;
    public static volatile String purchaseSku = "";
    /**
     * -1 until removeAds, or GameState.load of a save that holds noAds, stores 1920.
     */
    public static volatile SecureNumbers.SecureInt adFreeState = new SecureNumbers.SecureInt(-1);
    /**
     * skuPrices, skuStats and skuFlags each hold nine entries, one per slot index.
     */
    public static volatile String [] skuPrices = new String[] {"2.99USD", "1.99USD", "0.99USD", "0.99USD", "0.99USD",
                                                                "0.99USD", "0.99USD", "0.99USD", "0.99USD"};
    public static volatile int [] skuStats = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    public static volatile int [] skuFlags = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * startPurchase sends id 1 when this holds 1920 and 0 otherwise.
     */
    public static volatile SecureNumbers.SecureInt adFreePending = new SecureNumbers.SecureInt(-1);
    public static volatile boolean purchasePending = false;
    
    /**
     * Set by startPurchase and cancelPurchase and cleared by onPurchaseFailed and
     * onPurchaseComplete. While it is true, startPurchase does nothing.
     */
    public static volatile boolean purchaseInProgress = false;
    public static volatile int purchaseStartCount = 0;
    public static volatile int purchaseDoneCount = 0;
    public static volatile int purchaseFailCount = 0;
    
    public static volatile int spareIndex = -1;
    
    public static volatile int launchMode = 0;
    
    public static volatile boolean isSmallVersion = false;
    public static volatile boolean paused = false;
    public static volatile boolean isDebugMode = false;

    /**
     * Each array is indexed by platform.
     */
    public static final String[] shareUrls = {"https://play.google.com/store/apps/details?id=com.example.stack.breaker&utm_source=android&utm_medium=ms&utm_campaign=share",
                                              "https://itunes.apple.com/app/apple-store/id0000000000?pt=000000&ct=share&mt=8"};

    public static final String[] marketUrls = {"market://search?q=pub:Example+Games",
                                               "itms-apps://itunes.com/apps/examplegames"};

    public static final String[] siteUrls = {"https://www.games.example/?utm_source=inapp-android&utm_medium=main-screen&utm_campaign=game10",
                                             "https://www.games.example/?utm_source=inapp-ios&utm_medium=main-screen&utm_campaign=game10",
                                             "https://www.games.example/?utm_source=inapp-windows&utm_medium=main-screen&utm_campaign=game10"};

    public static final String[] reviewUrls = {"market://details?id=com.example.stack.breaker",
                                               "https://itunes.apple.com/app/apple-store/id0000000000?action=write-review&mt=8"};

    public static final String[] privacyUrls = {"https://www.games.example/privacy.php?src=game10&platform=android",
                                                "https://www.games.example/privacy.php?src=game10&platform=ios",
                                                "https://www.games.example/privacy.php?src=game10&platform=windows"};

    /**
     * 0.625 equals 1200/1920; onCreateCameras replaces it with the measured ratio.
     */
    public static float scaleFactor = 0.625f;
    public static int screenWidthPx = 0;
    public static int screenHeightPx = 0;
    
    public static float scaleX = 1;
    public static float uiScale = 1;
    public static float textScale = 1;
    public static float scaleY = 1;
    public static float scaleWidth = 1;
    public static float scaleHeight = 1;
    public static volatile int spareCounter = 0;
    /**
     * Used by openRate only when longer than four characters.
     */
    public static volatile String rateUrl = "";
    
    public static volatile int vibroDefault = -1;
    public static volatile int longVibrateMs = 16;
    public static volatile int shortVibrateMs = 0;
    public static volatile int mediumVibrateMs = 55;
    public static volatile int freeTimer = 10;
    public static volatile int spareLevel = 1;
    public static volatile int adPlay = 2;
    public static volatile int fpsTarget = 2;
    public static volatile int likeIntervalFirstRun = 10;
    public static volatile int rateInterval = 5;
    public static volatile int incentivizedDelay = 10;
    public static volatile int bannerHeight = 0;
    public static volatile boolean yesRewardComplete = false;
    /**
     * Base for the ad wait in System.nanoTime units. setAdWaitTimer may place it before or after
     * the current time.
     */
    public static long adWaitStartNanos = 0;
    public static volatile int adCountdown = 0;
    public static volatile boolean isDisplayFps = false;
    public static volatile boolean yesShowNoAds = true;
    public static volatile int adResetAfterRewarded = 0;
    
    /**
     * Wait in seconds before an ad is due, chosen by getAdWaitSeconds from the day count.
     */
    public static volatile SecureNumbers.SecureInt adDelayLow = new SecureNumbers.SecureInt(95);
    
    public static volatile SecureNumbers.SecureInt adDelayMid = new SecureNumbers.SecureInt(90);
    public static volatile SecureNumbers.SecureInt adDelayHigh = new SecureNumbers.SecureInt(80);
    public static volatile boolean isSmallVersionOriginal = false;
    public static volatile boolean isSmallVersionGlobal = false;
    public static volatile boolean yesShowStars = false;
    public static volatile SecureNumbers.SecureInt giftCounter = new SecureNumbers.SecureInt(0);
    public static volatile boolean rewardGranted = false;

    public static volatile boolean logNotReadyInterstitial = false;
    public static volatile boolean logNotReadyRewarded = false;

    /**
     * Stays at -1111 until set; reportAdNotReady sends it as stateCode.
     */
    public static volatile int interstitialStateCode = -1111;

    public static volatile int rewardedStateCode = -1111;


    /**
     * System.currentTimeMillis values. reportAdNotReady reports the age since them in whole
     * seconds.
     */
    public static volatile long interstitialRequestTime = 0;

    public static volatile long rewardedRequestTime = 0;

    public static volatile int interstitialWaitTimer = -1;

  /**
   * Ad state the ad managers and their listeners keep.
   */
  public static volatile boolean interstitialReady = false;
  public static volatile boolean rewardedReady = false;
  public static volatile boolean bannerVisible = false;

  /**
   * Remote config (AndroidLauncher's config thread). classicRotation turns on the classic level
   * every classicInterval levels past classicMinStage (StairLevel.buildLevel); levelsUntilClassic
   * counts down to it.
   */
  public static volatile SecureNumbers.SecureInt adSkipTillStage = new SecureNumbers.SecureInt(3);
  public static volatile int classicRotation = 0;
  public static volatile int classicMinStage = 0;
  public static volatile int classicInterval = 0;
  public static volatile int levelsUntilClassic = 0;
  public static volatile int crossPromoShowSkip = 0;
  public static volatile boolean crossPromoRandom = false;
  public static volatile boolean interstitialAfterLevelComplete = true;
  public static volatile int rateMethod = 0;
  public static volatile boolean resetAtStartDay0 = false;
  public static volatile boolean resetAtStartDay1 = false;
  public static volatile boolean resetAtStartDayX = false;
  public static volatile int laterInterval = 10;
  public static volatile int dislikeInterval = 10;
  /**
   * The run count of the previous run (AndroidLauncher), 0 on the first run.
   */
  public static volatile long previousRunCount = 0L;
  public static volatile boolean hasStoragePermission = false;

  /**
   * CPU cores found by AndroidLauncher; usedCores - 1 level update workers run (StairLevel).
   */
  public static volatile int generalCores = 1;
  public static volatile int bigCores = 0;
  public static volatile boolean hasBigCores = false;
  public static volatile int usedCores = 1;

  /**
   * Game screen state that lives across screens.
   */
  public static volatile int currentDay = 0;
  public static volatile boolean offerWindowOpen = true;
  public static volatile boolean menuOpen = false;
  public static volatile boolean purchaseOpen = false;
  public static volatile int retryCount = 0;

  /**
   * 1 makes IntroScreen start with the logo already shown.
   */
  public static volatile int introMode = 0;

    /**
     * Sent as wait_timer in the rewarded not-ready report; -1 until set.
     */
    public static volatile int rewardedWaitTimer = -1;

    /**
     * The result of beginSoundSuppression at the last pause. onResume ends the suppression only
     * when this is false.
     */
    static boolean wasScreenLoaded = false;

}
