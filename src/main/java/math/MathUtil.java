/*
 * Forwards each call unchanged to util.MathUtil, so both give the same results.
 */
package math;

/**
 * The gift screen's layout helpers; the arithmetic is util.MathUtil's.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * d + a * b * c: a slot moved by its velocity over a time step.
     */
    public static float approach(float a, float b, float c, float d) {
        return util.MathUtil.addScaled(a, b, c, d);
    }

    /**
     * The x just right of a text of width centred at center.
     */
    public static float alignCenterOffset(float width, float share, float center, float pad) {
        // Example: width 100, share 0.5, center 200 and pad 4 give 254.
        return util.MathUtil.offsetFromCenter(width, share, center, pad);
    }
}
