/*
 * Small integer helpers built on Java's truncating division and remainder.
 */
package com.selvarel.stream;

public final class IntMath {
    public static int divide(final int val, final int mod) {
        return val / mod;
    }

    public static int remainder(final int val, final int mod) {
        return val % mod;
    }

    /**
     * Returns the previous position, wrapping from 0 to max - 1.
     */
    public static int prevIndex(final int pos, final int max) {
        // E.g. prevIndex(0, 4) is 3 and prevIndex(2, 4) is 1; max must be positive.
        return (pos + max - 1) % max;
    }

    public static int multiplyAdd(final int a, final int b, final int factor) {
        return factor * a + b;
    }
}
