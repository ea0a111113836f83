package com.selvarel.stream;

public final class KeyExpander {
    /**
     * Expands two 32-bit words into a state of four 64-bit words.
     *
     * @param seed high 32 bits of the first state word
     * @param iv   low 32 bits of the first state word
     * @return expanded state
     */
    static long[] expandSeed(final int seed, final int iv) {
        final long[] seedToKey = new long[4];

        seedToKey[0] = ((seed & 0xFFFFFFFFL) << 32) | (iv & 0xFFFFFFFFL);
        for (int cc = 1; cc < 4; ++cc) {
            seedToKey[cc] = cc + 1812433253L * (seedToKey[cc - 1] ^ seedToKey[cc - 1] >> 30);
        }

        return seedToKey;
    }
}
