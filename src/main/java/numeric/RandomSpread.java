/*
 * Draws one float from the caller's Random, so the caller controls seeding and draw order.
 */
package numeric;

import java.util.Random;

/**
 * Draws for the seeded level layout.
 */
public final class RandomSpread {

    private RandomSpread() {
    }

    /**
     * base plus up to spread: base + nextFloat() * spread. Exactly one nextFloat() is drawn per
     * call, so a layout seeded the same way is built the same way.
     */
    public static float sample(Random random, float base, float spread) {
        return base + random.nextFloat() * spread;
    }
}
