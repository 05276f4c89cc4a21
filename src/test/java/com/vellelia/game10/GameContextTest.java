/*
 * Robolectric tests that launch the real game under GameHost and check startup, save and load, the
 * language button, shader failure reporting and the daily counters. GameState and GameContext are
 * statics that outlive a test, so tearDown resets what the tests change and destroys the host.
 * launch() clears loadState so that create() seeds the defaults again. Private fields of
 * GameContext and GameScreen are read by reflection through get(). Analytics events are found in
 * Robolectric's ShadowLog under the EventTracker tag. The FailingCompiles shadow lets a test make
 * the next shader compiles report failure.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.IntBuffer;

import app.text.LocalizedStrings;

/** The game's jobs G1, G2, G14 and G16 through GameContext, with the real game under GameHost. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameContextTest.FailingCompiles.class)
public class GameContextTest {
    /**
     * Set by launch(); tearDown destroys it if it is still running.
     */
    private GameHost host;

    /** The GL driver of GameHost, whose next compiles fail while failures is above 0. */
    @Implements(GLES20.class)
    public static class FailingCompiles extends ShadowGLES20Driver {
        /**
         * The count drops once for each compile-status query, so failures = 1 fails exactly one
         * compile and 0 lets every compile through.
         */
        static int failures;

        @Implementation
        protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
            if (pname == GLES20.GL_COMPILE_STATUS && failures > 0) {
                failures--;
                // An absolute put leaves the buffer's position unchanged, so the caller reads
                // GL_FALSE at the position it passed.
                params.put(params.position(), GLES20.GL_FALSE);
            } else {
                ShadowGLES20Driver.glGetShaderiv(shader, pname, params);
            }
        }
    }

    @After
    public void tearDown() {
        // Cleared so that a leftover failure count, ad setting or ad-free state does not carry
        // into the next test in the same JVM.
        FailingCompiles.failures = 0;
        GameState.noAds = false;
        GameContext.adFreeState.set(-1);
        // A host that has already finished was taken through destroy then, so it is not destroyed
        // a second time.
        if (host != null && !host.finished())
            host.destroy();
    }

    /**
     * Any reflection error is rethrown as an AssertionError, so a wrong field name shows up as a
     * test failure.
     */
    private static Object get(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object screen() {
        // screen is a static field, so no owner object is passed.
        return get(GameContext.class, null, "screen");
    }

    /**
     * A fresh process: the first-run defaults are seeded again by the game's create(). The test
     * runs behind the integrity checks.
     */
    private void launch() {
        GameState.loadState = -1;
        host = GameHost.start().behindIntegrityChecks();
    }

    private void untilGameScreen() {
        // The wait is capped at 20 s of host time and also ends early if the activity finishes.
        float limit = host.time() + 20f;
        while (!(screen() instanceof GameScreen) && host.time() < limit && !host.finished())
            host.frames(1);
        assertTrue("the game screen came up", screen() instanceof GameScreen);
    }

    /** Taps the centre of a rectangle of the 1200x1920 ortho view. */
    private void tap(Rectangle r) {
        // project maps ortho coordinates to screen pixels with y up, while host.tap wants y down,
        // hence the height minus p.y.
        Vector3 p = GameContext.orthoCamera.project(new Vector3(r.x + r.width / 2, r.y + r.height / 2, 0));
        host.tap(p.x, Gdx.graphics.getHeight() - p.y).frames(2);
    }

    private static String lastEvent(String name) {
        // Returns the last match, or null when none is found. The trailing space in the prefix
        // keeps a search for day_1 from matching day_10.
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker"))
            if (item.msg.startsWith("logEvent " + name + " "))
                found = item.msg;
        return found;
    }

    @Test
    public void aTapSkipsTheIntroAndTheGameScreenFollowsTheLoad() {
        launch();
        // Three frames are enough for the intro to be the current screen, so the tap below lands
        // on it.
        host.frames(3);
        assertTrue(screen() instanceof IntroScreen);
        host.tap(540, 960);
        float limit = host.time() + 20f;
        // Waits at most 20 s for the save to finish loading.
        while (GameState.loadState != 1 && host.time() < limit)
            host.frames(1);
        assertEquals("the intro loaded the save", 1, GameState.loadState);
        // Without the tap the logo and title would fade out for a second (60 frames) first.
        host.frames(3);
        assertTrue(screen() instanceof GameScreen);
        // one game screen, whose input is the only one registered
        assertSame(GameContext.screenManager, Gdx.input.getInputProcessor());
        assertEquals(1, GameContext.screenManager.size());
    }

    @Test
    public void progressAndSettingsComeBackOnTheNextRun() {
        launch();
        untilGameScreen();
        GameState.stage.set(7);
        GameState.coins.set(345L);
        // Adds skin 5 to the owned bits alongside skin 0, which is owned from the start.
        GameState.skinsOwned.orBits(1 << 5);
        GameState.skinIndex.set(5);
        GameState.soundOn = false;
        GameState.vibroMode = 0;
        GameState.language = 3;
        GameState.noAds = true;
        GameState.save();
        host.destroy();
        // what the process held is gone; the next run has only the save
        GameState.stage.set(0);
        GameState.coins.set(0L);
        GameState.skinsOwned.set(1L);
        GameState.skinIndex.set(0);
        GameState.soundOn = true;
        GameState.vibroMode = 1;
        GameState.language = 0;
        GameState.noAds = false;

        launch();
        untilGameScreen();
        assertEquals(7, GameState.stage.get());
        assertEquals(345L, GameState.coins.get());
        // Skin 0 plus skin 5 gives the bits 1 | 32 = 33.
        assertEquals(1L | 1L << 5, GameState.skinsOwned.get());
        assertEquals(5, GameState.skinIndex.get());
        assertEquals(false, GameState.soundOn);
        assertEquals(0, GameState.vibroMode);
        assertEquals(3, GameState.language);
        assertEquals("the purchase keeps the ads removed", 1920, GameContext.adFreeState.get());
        // Language 3 comes back as Portuguese, and text 85 is read in it.
        assertEquals("PT", LocalizedStrings.getCurrentLanguage());
        assertEquals("%sFEITO%s", LocalizedStrings.getText(85));
    }

    @Test
    public void theLanguageButtonTogglesBetweenEnglishAndTheDeviceLanguage() {
        launch();
        // a phone set to Russian: AndroidLauncher hands its language to the game, before the
        // game screen lays out its menu
        GameContext.launchMode = 1;
        untilGameScreen();
        float limit = host.time() + 20f;
        // Waits at most 20 s for screenState 5 before opening the menu.
        while ((Integer) get(GameScreen.class, screen(), "screenState") != 5 && host.time() < limit)
            host.frames(1);
        // Starts from English whatever the device setting loaded, so the first tap is expected to
        // switch to Russian.
        GameState.language = 0;
        LocalizedStrings.loadLanguage(0);
        if (!(Boolean) get(GameScreen.class, screen(), "menuShown"))
            tap((Rectangle) get(GameScreen.class, screen(), "menuButton"));
        Rectangle language = (Rectangle) get(GameScreen.class, screen(), "languageButton");

        // The first tap goes to the device language (1, Russian) and the second back to English
        // (0).
        tap(language);
        assertEquals(1, GameState.language);
        assertEquals("RU", LocalizedStrings.getCurrentLanguage());
        assertEquals("%sВЫПОЛНЕНО%s", LocalizedStrings.getText(85));
        tap(language);
        assertEquals(0, GameState.language);
        assertEquals("%sDONE%s", LocalizedStrings.getText(85));
    }

    @Test
    public void aShaderThatFailsToCompileReachesAnalyticsAndItsFallbackIsUsed() {
        launch();
        host.frames(2);
        // A separate AssetManager using the game's ShaderLoader makes the failed compile happen
        // inside this test, not in the game's own loading.
        AssetManager assets = new AssetManager();
        assets.setLoader(ShaderProgram.class, new ShaderLoader(new InternalFileHandleResolver()));
        // Only the first compile reports failure, so the compiled program checked below is the
        // fallback that the loader built after it.
        FailingCompiles.failures = 1;
        assets.load("shaders/plastic-model-00-v300", ShaderProgram.class);
        assets.finishLoading();
        ShaderProgram program = assets.get("shaders/plastic-model-00-v300", ShaderProgram.class);
        assertTrue(program.isCompiled());
        String event = lastEvent("error_shader");
        assertNotNull(event);
        // The event's JSON may escape slashes as \/, so they are unescaped before the name is
        // searched for.
        assertTrue(event, event.replace("\\/", "/").contains("\"name\":\"shaders/plastic-model-00-v300\""));
        assets.dispose();
    }

    @Test
    public void aQueuedShaderErrorGoesOutOnceWithTheNextStart() {
        launch();
        host.frames(2);
        int before = countEvents("shader_error");
        // The queued error is set directly; its second entry is the shader name the sent event
        // must carry.
        GameContext.pendingShaderError = new Object[] {"shader_error", "shaders/x", "log", false, "objects/x", true};
        // Two starts, but the count may rise by only one: the first start sends the queued error
        // and clears the field.
        GameContext.startGame("menu");
        GameContext.startGame("menu");
        assertEquals(before + 1, countEvents("shader_error"));
        assertTrue(lastEvent("shader_error").replace("\\/", "/").contains("\"shader_name\":\"shaders/x\""));
        assertNull(GameContext.pendingShaderError);
    }

    @Test
    public void aNewDayCountsUpTheDaysAndTheRowOnlyWhenItFollowsTheLast() {
        launch();
        untilGameScreen();
        int days = GameState.daysCount.get();
        int row = GameState.daysInRow.get();
        // Moving lastDay back one day makes the next load see a consecutive day, so both counters
        // rise by one.
        GameState.lastDay -= 1;
        GameState.save();
        GameState.load();
        assertEquals(days + 1, GameState.daysCount.get());
        assertEquals(row + 1, GameState.daysInRow.get());
        // A further three days back leaves a gap, so daysCount still rises while daysInRow starts
        // again at 1.
        GameState.lastDay -= 3;
        GameState.save();
        GameState.load();
        assertEquals(days + 2, GameState.daysCount.get());
        assertEquals(1, GameState.daysInRow.get());
        assertTrue(lastEvent("day_" + (days + 2)) != null);
    }

    private static int countEvents(String name) {
        // Uses the same prefix match as lastEvent, trailing space included.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker"))
            if (item.msg.startsWith("logEvent " + name + " "))
                n++;
        return n;
    }
}
