/*
 * Static float helpers for wrapping, offsets and random ranges, plus one string join; every method
 * works only on its arguments.
 */
package util;

import java.util.Random;

/**
 * Small arithmetic helpers shared by the game objects and screens.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * Floor modulo into [0, m): wrap(-30, 360) is 330, wrap(1.25, 1) is 0.25.
     */
    public static float wrap(float x, float m) {
        // A zero m gives NaN for every x, since x / 0 is infinite or NaN.
        return x - (float) Math.floor(x / m) * m;
    }

    /**
     * c moved by (a - b) * t.
     */
    public static float lerp(float a, float b, float t, float c) {
        // Not a blend between a and b: a 10, b 4, t 0.5 and c 1 give 1 + 6 * 0.5 = 4.
        return c + (a - b) * t;
    }

    /**
     * A value from a to b, one nextFloat() drawn.
     */
    public static float randomRange(Random random, float a, float b) {
        // With b below a the result runs downward, from a to just above b; a equal to b always
        // gives a.
        return a + random.nextFloat() * (b - a);
    }

    /**
     * A value within spread of center, one nextFloat() drawn.
     */
    public static float randomAround(Random random, float center, float spread) {
        // Example: center 5 and spread 2 give a value from 3 up to, but not including, 7.
        return randomRange(random, center - spread, center + spread);
    }

    /**
     * d + a * b * c, for a speed, a factor and a time step applied to d.
     */
    public static float addScaled(float a, float b, float c, float d) {
        return d + a * b * c;
    }

    /**
     * d - a * b * c.
     */
    public static float subtractScaled(float a, float b, float c, float d) {
        return d - a * b * c;
    }

    public static float damp(float a, float b, float c, float d) {
        return subtractScaled(a, b, c, d);
    }

    /**
     * d moved to b plus the direction c scaled by a.
     */
    public static float lerpOffset(float a, float b, float c, float d) {
        // Example: a 2, b 3, c 0.5 and d 10 give 10 + 3 + 1 = 14.
        return d + b + a * c;
    }

    /**
     * The x just right of a text of width centred at center: center + width * share + pad.
     */
    public static float offsetFromCenter(float width, float share, float center, float pad) {
        return center + width * share + pad;
    }

    /**
     * Appends to the caller's builder, so a reused builder returns its earlier text ahead of a and
     * b.
     */
    public static String joinStrings(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }
}
