/*
 * Plays levels through LevelRig. The first test presses the host screen and lets the game's own
 * frames run. The others build stage 2 and step StairLevel with hold, collecting bonus and
 * afterburn events through listeners. Together they check the score per streak, the boost filling
 * and switching on, the finish slab holding the ball, and a dark slider that kills without boost
 * but is passed with boost at a cost.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.text.IntListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** G4: holding smashes through slabs, scores with the streak, fills the boost; dark blocks kill. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class PlayTest {

    @Test
    public void pressingAndHoldingOnTheGameScreenSmashesDownUntilReleased() {
        LevelRig rig = new LevelRig();
        rig.host.seconds(1f);
        int base = StairLevel.stairBaseIndex;
        long score = GameState.score.get();
        rig.host.press(540, 960);
        // Runs at most 240 frames (4 s at 60 fps) or until two slabs are passed. Clearing on every
        // frame keeps the dark sliders from ending the run.
        for (int f = 0; f < 240 && StairLevel.stairBaseIndex < base + 2; f++) {
            rig.clearFrom(StairLevel.stairBaseIndex);
            rig.host.frames(1);
        }
        Ball ball = (Ball) StairLevel.objects.get(0);
        assertTrue(ball.smashing);
        rig.host.release(540, 960).frames(3);
        assertTrue(StairLevel.stairBaseIndex > base);
        assertTrue(GameState.score.get() > score);
        // Lifting the finger ends the smash and the streak.
        assertFalse(ball.smashing);
        assertEquals(1, StairLevel.streak.get());
    }

    @Test
    public void holdingSmashesClearSlabsScoresTheStreakAndReachesTheFinish() {
        LevelRig rig = new LevelRig();
        rig.build(2);
        rig.clearFrom(StairLevel.stairBaseIndex);
        // The list and the one-element array are effectively final, so the anonymous listeners can
        // add to them.
        List<Integer> bonuses = new ArrayList<>();
        int[] boosts = {0};
        // Only the two listeners set below report during this test.
        StairLevel.breakListener = null;
        StairLevel.bonusListener = new IntListener() {
            @Override
            public void onValue(int value) {
                bonuses.add(value);
            }
        };
        StairLevel.afterburnListener = new IntListener() {
            @Override
            public void onValue(int value) {
                boosts[0]++;
            }
        };
        long score = GameState.score.get();
        int base = StairLevel.stairBaseIndex;

        rig.holdUntilSlab(base + 5, 600);
        // Stage 2 scores 3 for the first slab, and each slab in the streak one more.
        assertEquals(List.of(3, 4, 5, 6, 7), bonuses);
        assertEquals(score + 25, GameState.score.get());
        assertEquals(5, StairLevel.stairOffset);
        // The third slab of a streak starts filling the boost; a full boost switches on once.
        assertTrue(StairLevel.afterburnLevel > 0f && StairLevel.afterburnLevel <= 3 * StairLevel.thrustRate);
        assertFalse(StairLevel.afterburnActive);
        // Set just short of full, so the next slab fills the boost.
        StairLevel.afterburnLevel = 0.99f;
        rig.holdUntilSlab(base + 6, 600);
        assertTrue(StairLevel.afterburnActive);
        assertEquals(1, boosts[0]);

        // The cap of 6000 frames is 100 s at DT.
        rig.holdUntilSlab(rig.finishIndex(), 6000);
        assertEquals(rig.finishIndex(), StairLevel.stairBaseIndex);
        assertEquals(StairLevel.totalStairs, StairLevel.stairOffset);
        // The finish slab holds the ball: it is never crushed, and the ball lives on.
        rig.hold(60);
        assertEquals(rig.finishIndex(), StairLevel.stairBaseIndex);
        assertTrue(rig.slab(rig.finishIndex()).state < 6);
        // State 3 is the held state that hold keeps smashing, so the ball is still alive on the
        // finish slab.
        assertEquals(3, rig.ball.state);
    }

    @Test
    public void aDarkBlockKillsWithoutBoostAndEndsTheFill() {
        LevelRig rig = new LevelRig();
        rig.build(2);
        int base = StairLevel.stairBaseIndex;
        rig.clearFrom(base + 1);
        // Only the first slab is blocked, at the centre; the slabs below it are clear, so this
        // slider is the only obstacle.
        rig.blockCentre(rig.slab(base));
        StairLevel.afterburnActive = false;
        StairLevel.afterburnLevel = 0.5f;

        rig.holdUntilSlab(base + 1, 600);
        // stairBaseIndex has not moved, so the ball never passed the blocked slab.
        assertEquals(base, StairLevel.stairBaseIndex);
        assertTrue(rig.ball.state >= 6);
        // Death ends the boost there and then, not by its slow decay.
        assertEquals(0f, StairLevel.afterburnLevel, 0f);
        // 2 s after the hit the ball counts as dead for the game screen (state above 7).
        rig.hold(150);
        assertEquals(10, rig.ball.state);
    }

    @Test
    public void aDarkBlockIsPassedWithBoostAndDrainsIt() {
        LevelRig rig = new LevelRig();
        rig.build(2);
        int base = StairLevel.stairBaseIndex;
        rig.clearFrom(base + 1);
        rig.blockCentre(rig.slab(base));
        StairLevel.afterburnActive = true;
        StairLevel.afterburnLevel = 1f;

        int frames = rig.holdUntilSlab(base + 1, 600);
        assertEquals(base + 1, StairLevel.stairBaseIndex);
        assertEquals(3, rig.ball.state);
        // Active boost drains 0.3 per second, and the pass took one step more.
        float expected = 1f - StairLevel.fastDecayRate * frames * LevelRig.DT - StairLevel.boostDrain;
        assertEquals(expected, StairLevel.afterburnLevel, 0.01f);
        assertTrue(StairLevel.afterburnActive);
    }
}
