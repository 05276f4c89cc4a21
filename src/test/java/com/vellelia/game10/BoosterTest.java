/*
 * Robolectric tests of the booster: how it charges, what it costs, and the slab-breaking flash it
 * starts. The first test drives the whole game through LevelRig: it starts a run, waits out the
 * charge and taps the button on screen. The second drives a lone BoosterButton through show(),
 * checking that the coin balance gates the 5.5 s charge and that each purchase raises the price by
 * 25. The third calls Ball.beginFlashSequence directly and counts the broken slabs through
 * StairLevel.stairBaseIndex.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.text.IntListener;

import com.badlogic.gdx.audio.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** G6: the booster charges while coins cover its price, is bought, and its flash breaks slabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class BoosterTest {

    /**
     * The booster is drawn alone in fixed LevelRig.DT steps inside one sprite batch begin/end
     * pair, so its charge advances by simulated seconds, not by the real clock.
     */
    private static void show(BoosterButton booster, float seconds) {
        GameContext.spriteBatch.begin();
        for (float t = 0f; t < seconds; t += LevelRig.DT)
            booster.draw(LevelRig.DT);
        GameContext.spriteBatch.end();
    }

    @Test
    public void tappingTheChargedBoosterPaysItsPriceAndFlashesTenSlabsAway() {
        LevelRig rig = new LevelRig();
        rig.host.seconds(1f);
        // 120 coins cover the first price of 50 and leave the 70 checked after the tap.
        GameState.coins.set(120L);
        // A tap on free space starts the run; the booster charges for 5.5 s while it is shown.
        rig.tapClear(540, 960);
        // 6.5 s leaves a second to spare beyond the 5.5 s charge.
        rig.host.seconds(6.5f);
        int base = StairLevel.stairBaseIndex;
        // More than ten objects must lie past the base, so the finish does not cut the ten-slab
        // break short.
        assertTrue(StairLevel.objects.size() - 1 - base > 10);
        // The booster sits right of centre at design (1127.5, 860.5) of 1200x1920.
        rig.host.tap(1015, 1060).seconds(1.5f);
        assertEquals(70L, GameState.coins.get());
        rig.host.seconds(2.5f);
        // After the tap, 2.5 s lets the flash finish moving the base ten slabs on.
        assertEquals(base + 10, StairLevel.stairBaseIndex);
    }

    @Test
    public void chargesOnlyWithEnoughCoinsAndCostsItsPrice() {
        // The rig is built only for the game setup it provides, such as the sprite batch that
        // show() uses; the booster here is not part of a level.
        new LevelRig();
        BoosterButton booster = new BoosterButton();
        // A one-element array lets the anonymous listener record the last amount it was handed.
        int[] paid = {0};
        booster.setListener(new IntListener() {
            @Override
            public void onValue(int value) {
                paid[0] = value;
            }
        });

        // 49 is one coin short of the first price of 50, so no amount of time on screen readies
        // the booster.
        GameState.coins.set(49L);
        show(booster, 6f);
        assertFalse(booster.isReady());
        // Showing the button never spends coins.
        assertEquals(49L, GameState.coins.get());

        GameState.coins.set(50L);
        // 5.4 s falls short of the 5.5 s charge, and 0.2 s more passes it.
        show(booster, 5.4f);
        assertFalse(booster.isReady());
        show(booster, 0.2f);
        assertTrue(booster.isReady());

        // Buying passes the price to pay (as a negative amount) and restarts the charge; the next
        // one costs 25 more.
        booster.purchase();
        assertEquals(-50, paid[0]);
        assertFalse(booster.isReady());
        // The second price is 75: with 74 coins the booster never gets ready, and with 75 it does
        // within 5.6 s.
        GameState.coins.set(74L);
        show(booster, 6f);
        assertFalse(booster.isReady());
        GameState.coins.set(75L);
        show(booster, 5.6f);
        assertTrue(booster.isReady());

        // reset() brings the price back to 50 and leaves the booster ready at once, with no charge
        // time shown.
        booster.reset();
        GameState.coins.set(50L);
        assertTrue(booster.isReady());
    }

    @Test
    public void theFlashBreaksAtMostTenSlabsAndNeverTheLast() {
        LevelRig rig = new LevelRig();
        Ball ball = rig.build(2);
        // With the sound switched off, the flash's charge and blast stay silent.
        List<String> played = new ArrayList<>();
        // Both sounds become one proxy that records each method name. It returns 0L where a long
        // is expected and null otherwise, so no real audio is touched.
        GameAssets.magicSound = GameAssets.whipSound = (Sound) Proxy.newProxyInstance(
                Sound.class.getClassLoader(), new Class<?>[] {Sound.class}, (proxy, method, args) -> {
                    played.add(method.getName());
                    return method.getReturnType() == long.class ? 0L : null;
                });
        GameState.soundOn = false;
        int base = StairLevel.stairBaseIndex;
        // Waits at most 600 frames for ball.state to reach 3 before the flash is begun.
        for (int f = 0; f < 600 && ball.state != 3; f++)
            rig.frame();
        assertEquals(3, ball.state);

        ball.beginFlashSequence();
        for (int f = 0; f < 300; f++)
            rig.frame();
        assertEquals(base + 10, StairLevel.stairBaseIndex);
        // The test counts a slab state of 6 or above as broken.
        for (int k = base; k < base + 10; k++)
            assertTrue(rig.slab(k).state >= 6);
        assertTrue(rig.slab(base + 10).state < 6);
        assertEquals(List.of(), played);
        // Sound is switched back on before the second flash; that flash's sounds are not checked.
        GameState.soundOn = true;

        // Three slabs short of the finish, the flash breaks those three and stops on the finish.
        int finish = rig.finishIndex();
        // With the base three short of the finish, the flash can break only finish-3 to finish-1
        // and must leave the base on the finish slab, unbroken.
        StairLevel.stairBaseIndex = finish - 3;
        ball.beginFlashSequence();
        for (int f = 0; f < 300; f++)
            rig.frame();
        assertEquals(finish, StairLevel.stairBaseIndex);
        assertTrue(rig.slab(finish - 1).state >= 6);
        assertTrue(rig.slab(finish).state < 6);
    }
}
