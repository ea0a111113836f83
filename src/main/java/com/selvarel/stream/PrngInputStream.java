/*
 * Decodes a byte stream block by block: each block of 4 to 8 bytes is XORed with the bytes of a
 * state word that is advanced before every block, then handed out one byte at a time. The two
 * four-word states are seeded from the four key ints and the block size through
 * KeyExpander.expandSeed. A one-byte read-ahead in nextByte tells read() whether the current block
 * is the last, so its padding can be dropped.
 */
package com.selvarel.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class PrngInputStream extends FilterInputStream {

    private final int blockSize;
    private int pos;
    private int nextByte;
    private int[] block;
    private long[] stateA;
    private long[] stateB;
    private short index;

    public PrngInputStream(final InputStream in, final int keyA, final int keyB, short blockSize, final int keyC, int keyD) throws IOException {
        super(in);
        // Clamps the block size to 4..8; e.g. 2 becomes 4 and 12 becomes 8.
        this.blockSize = Math.min(Math.max(blockSize, 4), 8);
        this.block = new int[this.blockSize];
        this.stateA = new long[4];
        this.stateB = new long[4];
        // Starting at blockSize makes the first read() fill a block.
        this.pos = this.blockSize;
        this.stateA = KeyExpander.expandSeed(keyA ^ keyD, this.blockSize ^ keyD);
        this.stateB = KeyExpander.expandSeed(keyB ^ keyD, keyC ^ keyD);
        // This read-ahead means empty input makes the first read() return -1.
        this.nextByte = in.read();
    }

    @Override
    public int read() throws IOException {
        if (pos == blockSize) {
            if (nextByte == -1) {
                // Past the end every slot holds -1, so further reads keep returning -1.
                Arrays.fill(block, -1);
            } else {
                block[0] = nextByte;
                for (int cc = 1; cc < blockSize; ++cc) {
                    block[cc] = in.read();
                }
                // advances the generator by mixing the two states together
                final long feistel0 = (stateA[index % 4] * 2147483085L + stateB[(index + 2) % 4])
                        % 2147483647L;
                // index cycles through 0..3, and the slot rewritten is the one before it (index 0
                // rewrites slot 3); the XOR below uses stateA[index], not the slot just rewritten.
                final int pos3 = (index + 3) % 4;
                stateB[pos3] = (stateA[pos3] * 2147483085L + stateB[(index + 2) % 4]) / 2147483647L;
                stateA[pos3] = feistel0;

                // XOR each byte with the matching byte of the current state word
                for (int bp = 0; bp < blockSize; ++bp) {
                    // bp << 3 selects byte bp of the 64-bit word; e.g. bp = 2 takes bits 16 to 23.
                    block[bp] ^= (stateA[index] >> (bp << 3)) & 0xFF;
                }
                index = (short) ((index + 1) % 4);

                nextByte = in.read();
                if (nextByte == -1) {
                    // last block: drop the padding bytes
                    final int tailbytes = blockSize - block[blockSize - 1];
                    Arrays.fill(block, tailbytes, blockSize, -1);
                }
            }
            pos = 0;
        }

        return block[pos++];
    }

    @Override
    public int read(byte[] out, int off, int len) throws IOException {
        // Returns -1 only when the stream is already at its end; otherwise it returns how many
        // bytes were copied, stopping early at the end.
        if (len == 0) {
            return 0;
        }
        int idx;
        int ci = read();
        if (ci == -1) {
            return -1;
        }
        out[off] = (byte) ci;
        for (idx = 1; idx < len; ++idx) {
            ci = read();
            if (ci == -1) {
                return idx;
            }
            out[off + idx] = (byte) ci;
        }
        return idx;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long idx = 0;
        while (idx < byteCount && read() != -1) {
            ++idx;
        }
        return idx;
    }

    @Override
    public int available() throws IOException {
        // Counts only the bytes left in the block already decoded; before the first read this is
        // 0.
        return blockSize - pos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
