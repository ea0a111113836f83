package com.selvarel.stream;

public final class FeistelMixer {
    /**
     * mixes two mutable blocks together
     *
     * @param block1 mutable block
     * @param block2 mutable block
     * @param pos    block position
     */
    public static void mix(final char[] block1, final char[] block2, final int pos) {
        final char feistel0 = (char) ((32718 * block1[pos % 4] + block2[(pos + 2) % 4]) % 65535);
        final int pos3 = (pos + 3) % 4;
        block2[pos3] = (char) ((32718 * block1[pos3] + block2[(pos + 2) % 4]) / 65535);
        block1[pos3] = feistel0;
    }
}
