/*
 * Sets up one game run for the ad tests and gives them helpers: waitFor drives frames until a
 * condition holds, logIndex and logLine search Robolectric's captured log, and stop ends the host
 * and the server. The constructor's order matters: the server starts first, static flags and
 * leftover ad wait threads are cleared next, and only then is AndroidLauncher launched.
 */
package com.vellelia.game10;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * One run of the game for the ad tests: the stand-in config server answering the country lookup
 * with the given code, then AndroidLauncher launched through GameHost, behind its package checks
 * (messages 150-152 stop here). AndroidLauncher's start flags and the ad-free state are static,
 * so a run in the same process as an earlier one clears them first, as a new process has them.
 */
final class AdsTestRun {
    final GameServer server;
    final GameHost host;
    final AndroidLauncher launcher;

    AdsTestRun(String country) throws Exception {
        // The country string is the lookup's whole answer, for example "RU\n".
        server = new GameServer(new File("stubs/server"), country, 0).start().applySettings();
        AndroidLauncher.consentDone = false;
        GameContext.adFreeState.set(-1);
        GameContext.rewardedReady = false;
        // configLoaded is private, so it is reached by reflection and cleared on the class, with
        // null as the target.
        Field configLoaded = AndroidLauncher.class.getDeclaredField("configLoaded");
        configLoaded.setAccessible(true);
        configLoaded.setBoolean(null, false);
        // An earlier launch's ad wait threads outlive it: cleared flags end them within a second,
        // else one would load for its own dead AdMobManager and clear the flag this run's wait needs.
        for (String flag : new String[] {"interstitialTimerActive", "rewardedTimerActive"}) {
            Field timer = AdMobManager.class.getDeclaredField(flag);
            timer.setAccessible(true);
            ((AtomicBoolean) timer.get(null)).set(false);
        }
        // Waits up to 2 s for each thread whose class is nested in AdMobManager; the flags cleared
        // above are what make them end.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getEnclosingClass() == AdMobManager.class)
                thread.join(2000);
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        launcher = host.launcher();
    }

    /** Draws frames until the condition holds; fails after the given seconds. */
    void waitFor(String what, float seconds, BooleanSupplier condition) {
        // Throws AssertionError so JUnit reports a timeout as a failed test that names what it
        // waited for.
        if (!host.waitFor(seconds, condition))
            throw new AssertionError("timed out waiting for " + what);
    }

    /** Index of the first log line of the tag that contains the text, or -1. */
    static int logIndex(String tag, String text) {
        // The index counts lines of every tag, so it can be used with ShadowLog.getLogs()
        // directly, as logLine does.
        int i = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text))
                return i;
            i++;
        }
        return -1;
    }

    /** The message of the first log line of the tag that contains the text, or null. */
    static String logLine(String tag, String text) {
        int i = logIndex(tag, text);
        return i < 0 ? null : ShadowLog.getLogs().get(i).msg;
    }

    void stop() {
        // A test may already have destroyed or relaunched the host, so it is destroyed only while
        // still running.
        if (!host.finished())
            host.destroy();
        server.stop();
    }
}
