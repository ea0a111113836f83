package com.selvarel.stream;

public final class BitPermuter {
    /**
     * Reorders the block: elements whose bit in the seed is set go to the first four slots
     * while these are free, the others fill the slots from index 4 on.
     *
     * @param seed 64 bit seed that controls the permutation
     * @return permuted block
     */
    public static char[] permute(final long seed, final char[] rawBlock) {
        final char[] permuted = new char[rawBlock.length];
        int pos8 = 0;
        int pos16 = 4;
        for (int pos = 0; pos < rawBlock.length; ++pos) {
            final long bit64 = (seed >>> pos) & 1L;
            if (bit64 == 1L && pos8 < 4 || pos16 >= permuted.length) {
                permuted[pos8++] = rawBlock[pos];
            } else {
                permuted[pos16++] = rawBlock[pos];
            }
        }
        return permuted;
    }
}
