/*
 * Number holders that keep their value XORed with a key instead of as a plain field value. Each
 * SecureFloat, SecureLong and SecureInt operation XORs the key off, computes, then XORs it back on
 * before storing. The keys are static and read from System.nanoTime when the class loads, so every
 * holder in a run shares them and copyFrom can copy stored bits directly.
 */
package com.vellelia.game10;

public final class SecureNumbers {

    /**
     * intKey is the low 32 bits of one nanoTime reading; longKey comes from a separate reading.
     */
    private static final int intKey = (int) System.nanoTime();
    private static final long longKey = System.nanoTime();

    public static final class SecureFloat {

        private int bits;

        public SecureFloat() {
            this.set(0f);
        }

        public SecureFloat(float value) {
            this.set(value);
        }

        /**
         * Decode, add, re-encode; floatToRawIntBits keeps NaN bit patterns as they are.
         */
        public final void add(float delta) {
            bits =
                    Float.floatToRawIntBits(
                            Float.intBitsToFloat(bits ^ SecureNumbers.intKey) + delta
                    ) ^ SecureNumbers.intKey;
        }

        public final float addAndGet(float delta) {
            final float newValue =
                    Float.intBitsToFloat(bits ^ SecureNumbers.intKey) + delta;
            bits = Float.floatToRawIntBits(newValue) ^ SecureNumbers.intKey;

            return newValue;
        }

        public final float get() {
            return Float.intBitsToFloat(bits ^ SecureNumbers.intKey);
        }

        public final void negate() {
            bits = Float.floatToRawIntBits(
                    -Float.intBitsToFloat(bits ^ SecureNumbers.intKey)
            ) ^ SecureNumbers.intKey;
        }

        public final boolean isPositive() {
            // Adding 10 and comparing with 10 acts like value > 0 for most inputs, but a positive
            // too small to register against 10, such as 1e-7, returns false.
            return Float.intBitsToFloat(bits ^ SecureNumbers.intKey) + 10f > 10f;
        }

        public final void set(float value) {
            bits = Float.floatToRawIntBits(value) ^ SecureNumbers.intKey;
        }

        public final void copyFrom(SecureFloat other) {
            this.bits = other.bits;
        }

        public final void reset() {
            // 10 minus 10 leaves exactly 0f.
            this.set(10f);
            this.add(-10f);
        }

    }

    public static final class SecureLong {

        private long bits;

        public SecureLong() {
            this.set(0L);
        }

        public SecureLong(long value) {
            this.set(value);
        }

        public final void add(long delta) {
            // Addition binds tighter than XOR, so this is ((bits ^ key) + delta) ^ key; overflow
            // wraps as in plain long arithmetic.
            bits = (bits ^ SecureNumbers.longKey) + delta ^ SecureNumbers.longKey;
        }

        public final void decrement() {
            bits = (bits ^ SecureNumbers.longKey) - 1L ^ SecureNumbers.longKey;
        }

        public final long get() {
            return bits ^ SecureNumbers.longKey;
        }

        /**
         * Returns the decoded value ANDed with the mask; nothing is stored.
         */
        public final long and(long mask) {
            return (bits ^ SecureNumbers.longKey) & mask;
        }

        public final boolean isPositive() {
            // Same as value > 0 except from Long.MAX_VALUE - 10 upward, where adding 11 wraps
            // negative and the result is false.
            return (bits ^ SecureNumbers.longKey) + 11L > 11L;
        }

        public final boolean isZero() {
            // Equivalent to value == 0, because adding 11 maps each long to a distinct long even
            // when it wraps.
            return (bits ^ SecureNumbers.longKey) + 11L == 11L;
        }

        public final void set(long value) {
            this.bits = value ^ SecureNumbers.longKey;
        }

        public final void copyFrom(SecureLong other) {
            this.bits = other.bits;
        }

        public final void orBits(long bitsMask) {
            bits = ((bits ^ SecureNumbers.longKey) | bitsMask) ^ SecureNumbers.longKey;
        }


    }

    public static final class SecureInt {

        private int bits;

        /**
         * Unlike the other two holders, these constructors are package-private.
         */
        SecureInt() {
            this.set(0);
        }

        SecureInt(int value) {
            this.set(value);
        }

        public final void add(int delta) {
            bits = (bits ^ SecureNumbers.intKey) + delta ^ SecureNumbers.intKey;
        }

        public final void decrement() {
            bits = (bits ^ SecureNumbers.intKey) - 1 ^ SecureNumbers.intKey;
        }

        public final int get() {
            return bits ^ SecureNumbers.intKey;
        }

        public final void increment() {
            bits = (bits ^ SecureNumbers.intKey) + 1 ^ SecureNumbers.intKey;
        }

        /**
         * Means value > 1 unless the sum overflows: value 5 gives 14 > 10 (true), value 1 gives 10
         * (false).
         */
        public final boolean isAboveOne() {
            return (bits ^ SecureNumbers.intKey) + 9 > 10;
        }

        public final boolean isPositive() {
            return (bits ^ SecureNumbers.intKey) + 11 > 11;
        }

        public final boolean isNegative() {
            // Also true for large positives from Integer.MAX_VALUE - 10 upward, where adding 11
            // wraps.
            return (bits ^ SecureNumbers.intKey) + 11 < 11;
        }

        public final boolean isOne() {
            // True only for value 1.
            return (bits ^ SecureNumbers.intKey) + 9 == 10;
        }

        public final boolean isZero() {
            return (bits ^ SecureNumbers.intKey) + 11 == 11;
        }

        public final void multiply(int coeff) {
            // The product wraps on overflow, as plain int multiplication does.
            bits = ((bits ^ SecureNumbers.intKey) * coeff) ^ SecureNumbers.intKey;
        }

        public final void set(int value) {
            this.bits = value ^ SecureNumbers.intKey;
        }

        public final void copyFrom(SecureInt other) {
            this.bits = other.bits;
        }

        public final void reset() {
            // Setting 74 and then adding -74 leaves 0.
            this.set(74);
            this.add(-74);
        }

    }

}
