/*
 * Test fixture for the level tests. The constructor starts one config server per JVM, launches
 * AndroidLauncher under GameHost, and runs host frames until the piece model is loaded and
 * StairLevel.state has reached 4, giving up after 20 s of host time. After that, tests drive
 * StairLevel directly: build sets the stage and fixed type weights, frame steps the world by DT
 * with the rig's own renderer, and the hold methods keep the ball smashing. clearFrom and
 * blockCentre change the roles and positions of slab parts to script what the ball meets.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

/**
 * Brings the game up under GameHost until the intro has loaded the save and the assets and the
 * game screen has built its level, then lets a test build and run levels of its own through
 * StairLevel, frame by frame, with a fixed step and no more host frames.
 */
final class LevelRig {
    /**
     * One frame at 60 frames per second, about 0.0167 s. PlayTest uses it to predict the boost
     * drain.
     */
    static final float DT = 1f / 60f;
    /** The config and country server stand-in, so no run reaches an outside address. */
    private static server.GameServer server;

    final GameHost host;
    final BoardRenderer renderer;
    Ball ball;

    LevelRig() {
        try {
            // Static, so the first rig starts the server and later rigs in the same JVM reuse it.
            // applySettings still runs every time.
            if (server == null)
                server = new server.GameServer(new File("stubs/server"), "US", 0).start();
            server.applySettings();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Statics outlive the game of an earlier test in this JVM: wait for this game's own.
        GameAssets.pieceModel = null;
        // Both values are cleared, so the wait below cannot be met by the previous game's model
        // and state.
        StairLevel.state = 0;
        // The play begins behind the launcher's package checks.
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        // Runs one second of host time before polling starts.
        host.until(host.time() + 1f);
        float limit = host.time() + 20f;
        // Stops as soon as both conditions hold, or once 20 s of host time have passed. The assert
        // after the loop tells the two apart.
        while (!(GameAssets.pieceModel != null && StairLevel.state >= 4) && host.time() < limit)
            host.frames(1);
        assertTrue("the game screen came up", GameAssets.pieceModel != null && StairLevel.state >= 4);
        renderer = new BoardRenderer();
    }

    /** Builds the level of a stage and starts it, as the game screen does. */
    Ball build(int stage) {
        GameState.stage.set(stage);
        // The served config turns on the classic rotation, whose countdown runs across builds.
        GameContext.classicRotation = 0;
        // Fixed weights, so the built layout depends only on the stage seed.
        StairLevel.typeWeights = new float[] {0.1f, 0.5f, 0.4f};
        ball = StairLevel.buildLevel(false);
        StairLevel.releaseResources();
        return ball;
    }

    int finishIndex() {
        // The finish slab is always the last object.
        return StairLevel.objects.size() - 1;
    }

    SwingSegment slab(int i) {
        return (SwingSegment) StairLevel.objects.get(i);
    }

    /** Takes the dark sliders off every slab from the given one on: nothing blocks there. */
    void clearFrom(int first) {
        // Stops before finishIndex, so the finish slab's parts keep their roles. Role 1 parts are
        // the dark sliders, and setting them to 0 removes them as obstacles.
        for (int k = first; k < finishIndex(); k++)
            for (EntityMesh part : slab(k).meshes)
                if (part.role == 1)
                    part.role = 0;
    }

    /** A tap on the game screen, with the slabs under the ball kept clear while it is down. */
    void tapClear(float x, float y) {
        host.press(x, y);
        // Clears on every host frame, because stairBaseIndex moves down as the ball passes slabs,
        // and each new slab under the ball must be cleared before it lands.
        for (int f = 0; f < GameHost.TAP_FRAMES; f++) {
            clearFrom(StairLevel.stairBaseIndex);
            host.frames(1);
        }
        host.release(x, y).frames(1);
    }

    /** Parks the slab's dark sliders across its centre, where the ball comes down. */
    void blockCentre(SwingSegment slab) {
        for (int i = 0; i < slab.meshes.length; i++)
            if (slab.meshes[i].role == 1) {
                slab.meshes[i].position.x = 0f;
                // The velocity is zeroed as well, so the slider stays parked at x 0 instead of
                // moving on.
                slab.velocities[i] = 0f;
            }
    }

    /** One frame of the world; the queued parts are dropped as the screen does after drawing. */
    void frame() {
        StairLevel.update(DT, renderer);
        renderer.resetNodes();
    }

    /** Runs frames while the ball is held down, as long as the player keeps a finger on it. */
    void hold(int frames) {
        for (int f = 0; f < frames; f++) {
            // Sets smashing again on every frame in which the ball is in state 3, as a held finger
            // would.
            if (ball.state == 3)
                ball.smashing = true;
            frame();
        }
    }

    /** Holds until the ball reaches the given slab, dies, or the frames run out. */
    int holdUntilSlab(int slab, int maxFrames) {
        int f = 0;
        // f++ is evaluated only when the first two conditions hold, so reaching the slab after 40
        // frames returns 40. Running out of frames with 600 allowed returns 601. State 6 and above
        // ends the loop as death.
        while (StairLevel.stairBaseIndex < slab && ball.state < 6 && f++ < maxFrames)
            hold(1);
        return f;
    }
}
