/*
 * Checks that SecureNumbers' masked long, int and float keep their arithmetic. 21 − 20 leaves bit
 * 0, orBits and and work bit by bit, reset then increment gives one, (1 × 3) − 1 = 2, and 0.5 +
 * 0.75 = 1.25 stops being positive once negated.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecureNumbersTest {

    @Test
    public void maskedValuesKeepTheirArithmetic() {
        // The first-run seeding of the owned skins: set(21); add(-20) leaves skin bit 0.
        SecureNumbers.SecureLong skins = new SecureNumbers.SecureLong(21L);
        skins.add(-20L);
        assertEquals(1L, skins.get());
        skins.orBits(1L << 5);
        // and returns the masked bits: bit 5 was set by orBits, and bit 4 was never set.
        assertEquals(1L << 5, skins.and(1L << 5));
        assertEquals(0L, skins.and(1L << 4));

        SecureNumbers.SecureInt stage = new SecureNumbers.SecureInt();
        stage.reset();
        assertTrue(stage.isZero());
        stage.increment();
        assertTrue(stage.isOne());
        assertFalse(stage.isAboveOne());
        stage.multiply(3);
        stage.decrement();
        assertEquals(2, stage.get());

        SecureNumbers.SecureFloat speed = new SecureNumbers.SecureFloat(0.5f);
        assertEquals(1.25f, speed.addAndGet(0.75f), 0f);
        speed.negate();
        assertFalse(speed.isPositive());
    }
}
