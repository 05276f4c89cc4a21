/*
 * Test fixture that reads and writes GameScreen's private fields by reflection. state() and
 * phase() read screenState and phase. The tap methods turn layout points into touch pixels through
 * GameContext.orthoCamera. waitFor wraps AdsTestRun.waitFor and adds the current state and phase
 * to a failure. The scripted steps (startPlay, fail, pass, tapOnToNextLevel) set game statics
 * directly and wait for the phase each one should reach.
 */
package com.vellelia.game10;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Brings the game up under GameHost (through AdsTestRun, with the stand-in config server), behind
 * the integrity checks, until the game screen runs its level, then plays it by touch: taps land
 * on the screen's own rectangles, given in its 1200 x 1920 layout and turned into phone pixels
 * through the orthographic camera the screen unprojects with.
 */
final class ScreenRig {
    final AdsTestRun run;
    final GameHost host;

    ScreenRig() throws Exception {
        run = new AdsTestRun("US\n");
        host = run.host;
        host.behindIntegrityChecks();
        // Waits up to 30 s for a GameScreen whose screenState is 5.
        waitFor("the game screen", 30, () -> screen() != null && state() == 5);
    }

    GameScreen screen() {
        // screen is a static field, so it is read with a null owner.
        Object screen = read(GameContext.class, null, "screen");
        // Returns null while GameContext.screen is unset or holds another kind of screen.
        return screen instanceof GameScreen ? (GameScreen) screen : null;
    }

    int state() {
        return (Integer) get("screenState");
    }

    int phase() {
        return (Integer) get("phase");
    }

    Object get(String field) {
        // Needs a GameScreen to be up: with a null owner, Field.get on an instance field throws
        // NullPointerException, which read does not turn into an AssertionError.
        return read(GameScreen.class, screen(), field);
    }

    void set(String field, Object value) {
        try {
            Field f = GameScreen.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(screen(), value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    Ball ball() {
        return (Ball) get("ball");
    }

    /** A tap on the centre of one of the screen's rectangles. */
    void tap(String rectangle) {
        Rectangle r = (Rectangle) get(rectangle);
        // Taps the centre of the rectangle; for example, (100, 200, 400, 100) is tapped at (300,
        // 250).
        tapAt(r.x + r.width * 0.5f, r.y + r.height * 0.5f);
    }

    /** A tap on the centre of a slot of the skins shop. */
    void tapSlot(int skin) {
        Rectangle r = ((Rectangle[]) get("skinSlots"))[skin];
        tapAt(r.x + r.width * 0.5f, r.y + r.height * 0.5f);
    }

    /** A tap at a point of the layout (y up from the bottom), then a few frames. */
    void tapAt(float x, float y) {
        // project gives screen coordinates with y growing up from the bottom. Touch y grows
        // downward, so it is taken from the height: on a 1920 px screen, p.y 400 becomes 1520.
        Vector3 p = GameContext.orthoCamera.project(new Vector3(x, y, 0f));
        host.tap(p.x, Gdx.graphics.getHeight() - p.y).frames(3);
    }

    /** Taps the middle of the screen to start the level and waits for play (phase 2). */
    void startPlay() {
        waitFor("the tap hint", 10, () -> phase() == 1);
        // The middle of the 1200-wide layout, near its vertical centre.
        tapAt(600f, 1000f);
        waitFor("play", 5, () -> phase() == 2);
    }

    /** Kills the ball in play with a non-zero score, so the fail decision follows. */
    void fail() {
        GameState.score.set(12L);
        // Setting state 9 skips the play-out of a death. The score of 12 makes the fail decision
        // (phase 5 or above) follow.
        ball().state = 9;
        waitFor("the fail decision", 5, () -> phase() >= 5);
    }

    /** Lets the ball reach the finish slab, so the level is passed (phase 9). */
    void pass() {
        // Moves the base straight to the last object, the finish slab, instead of playing down to
        // it.
        StairLevel.stairBaseIndex = StairLevel.objects.size() - 1;
        waitFor("the level passed", 10, () -> phase() == 9);
    }

    /**
     * Taps on from the level-passed screen to the next level, with no unlock, restart offer or
     * like prompt in the way, after setting the game's ad wait (GameContext.setAdWaitTimer).
     */
    void tapOnToNextLevel(float adWaitTimer) {
        // With likeRated true there is no like prompt, and the two set calls clear the unlock and
        // the shop hint.
        GameState.likeRated = true;
        set("skinUnlocked", false);
        set("shopHint", false);
        GameContext.setAdWaitTimer(adWaitTimer);
        tapAt(600f, 1500f);
    }

    /** The link of the last activity the game started since the previous call, or null. */
    String openedLink() {
        String link = null;
        // Drains every started intent and keeps the last one. String.valueOf turns an intent
        // without data into the string "null", not into null.
        for (Intent intent; (intent = Shadows.shadowOf(host.activity).getNextStartedActivity()) != null; )
            link = String.valueOf(intent.getData());
        return link;
    }

    void waitFor(String what, float seconds, BooleanSupplier condition) {
        try {
            run.waitFor(what, seconds, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (state " + state() + ", phase " + phase() + ")");
        }
    }

    /** Takes the dark sliders off every slab below the ball, so holding smashes straight down. */
    void clearSliders() {
        // Like LevelRig.clearFrom, but it skips null parts and always starts at the ball's current
        // slab.
        for (int k = StairLevel.stairBaseIndex; k < StairLevel.objects.size() - 1; k++)
            for (EntityMesh part : StairLevel.objects.get(k).meshes)
                if (part != null && part.role == 1)
                    part.role = 0;
    }

    void stop() {
        run.stop();
    }

    static Object read(Class<?> type, Object owner, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionErrors, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
