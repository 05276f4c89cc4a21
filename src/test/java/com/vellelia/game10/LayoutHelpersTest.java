/*
 * Checks three helpers that the seeded layout and palette rely on. RandomSpread.sample must equal
 * base plus spread times exactly one nextFloat of the given random. MathUtil.wrap must fold
 * negative values into the range. ColorHsv must convert RGB to HSV and back without changing the
 * colour.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.RandomXS128;

import org.junit.Test;

import app.text.HslColor;
import engine.ColorHsv;
import numeric.RandomSpread;
import util.MathUtil;

/** The helpers' rules that StairLevel's seeded level layout and palette rest on. */
public class LayoutHelpersTest {

    @Test
    public void sampleDrawsOnceFromTheSeededRandom() {
        // Two RandomXS128 generators with the same seed produce the same sequence, so twin
        // predicts each draw of layout.
        RandomXS128 layout = new RandomXS128(4 * 7);
        RandomXS128 twin = new RandomXS128(4 * 7);
        float first = twin.nextFloat();
        // The delta of 0 demands the exact float that 0.6 + first * 0.4 gives.
        assertEquals(0.6f + first * 0.4f, RandomSpread.sample(layout, 0.6f, 0.4f), 0f);
        // the next draw of the layout is the twin's second one: exactly one draw per sample
        assertEquals(twin.nextFloat(), layout.nextFloat(), 0f);
    }

    @Test
    public void negativeValuesWrapIntoRange() {
        assertEquals(330f, MathUtil.wrap(-30f, 360f), 1e-4f);
        // -1.25 wrapped into 1 gives 0.75, so the wrap adds as many whole ranges as needed, not
        // just one.
        assertEquals(0.75f, MathUtil.wrap(-1.25f, 1f), 1e-6f);
        // HslColor.setHsv sends out-of-range hues through the wrap: -90 degrees is 270
        HslColor color = new HslColor();
        color.setHsv(-90f, 0.5f, 0.5f);
        // hueFraction is the hue as a share of a full turn: 270 / 360 = 0.75.
        assertEquals(0.75f, color.hueFraction, 1e-6f);
    }

    @Test
    public void hsvRoundTripKeepsTheColour() {
        // The last colour is a grey with zero saturation, where the hue carries no information.
        float[][] colours = {{0.2f, 0.6f, 0.4f}, {0.9f, 0.1f, 0.5f}, {0.3f, 0.3f, 0.8f}, {0.5f, 0.5f, 0.5f}};
        for (float[] rgb : colours) {
            ColorHsv c = new ColorHsv();
            c.setRgb(rgb[0], rgb[1], rgb[2]);
            c.computeHsv();
            // The RGB fields are overwritten with -1, so the checks below pass only if computeRgb
            // rebuilds them from the HSV values.
            c.red = c.green = c.blue = -1f;
            c.computeRgb();
            assertEquals(rgb[0], c.red, 1e-5f);
            assertEquals(rgb[1], c.green, 1e-5f);
            assertEquals(rgb[2], c.blue, 1e-5f);
        }
    }
}
