/*
 * Decrypts 8-byte blocks from the wrapped stream with a TEA-like two-word round function and four
 * round keys derived from a 64-bit key and a key id, then serves the plain bytes one at a time. In
 * mode 3 each decrypted block is also XORed with the previous ciphertext block, starting from the
 * IV, so block order matters. A one-byte read-ahead detects the final block so its padding can be
 * removed.
 */
package com.selvarel.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Decrypts a stream of 8-byte blocks; mode 3 also chains each block with the previous
 * ciphertext block. The last byte of the final block gives the number of padding bytes.
 */
public final class TeaInputStream extends FilterInputStream {
    private static final short DELTA = (short) ((Math.sqrt(5) - 1) * Math.pow(2, 15));
    private final int mode;
    private int pos;
    private int nextByte;
    private int[] block = new int[8];
    private int[] chain = new int[8];
    private int[] nextChain = new int[8];
    private int keyA;
    private int keyB;
    private int keyC;
    private int keyD;
    private int rounds;

    public TeaInputStream(final InputStream in, final int[] key, final int useKey, final byte[] iv, int rounds, final int mode) throws IOException {
        super(in);
        this.pos = 8;
        // Clamps the round count to 5..16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        // Only mode 3 uses the IV; the IV needs at least 8 bytes, because read() indexes chain
        // 0..7.
        if (mode == 3) {
            chain = toIntArray(iv);
        }
        // key[0] becomes the high 32 bits and key[1] the low 32 bits, so key needs at least two
        // entries.
        final long long64 = (key[0] & 0xFFFFFFFFL) << 32 | (key[1] & 0xFFFFFFFFL);
        // A useKey of 0 (the header's keyId) selects the default derivation; any other value is
        // folded into keyB by multiplication and into keyC by XOR.
        if (useKey == 0) {
            this.keyA = (int)long64;
            this.keyB = (int) ((long64 >> 3) * DELTA >> 32);
            this.keyC = (int)(long64 >> 32);
            this.keyD = (int) ((long64 >> 3) + DELTA);
        } else {
            this.keyA = (int)long64;
            this.keyB = (int)long64 * useKey;
            this.keyC = (int)long64 ^ useKey;
            this.keyD = (int)(long64 >> 32);
        }
        this.nextByte = in.read();
    }

    public TeaInputStream(final InputStream in, final int[] key, CipherHeader cipherHeader, final int nbRounds) throws IOException {
        this(in, key, cipherHeader.keyId, cipherHeader.payload, nbRounds, 3);
    }

    @Override
    public int read() throws IOException {
        if (pos == 8) {
            if (nextByte == -1) {
                Arrays.fill(block, -1);
            } else {
                block[0] = nextByte;
                for (int idx = 1; idx < 8; ++idx) {
                    block[idx] = in.read();
                }

                if (mode == 3) {
                    // The ciphertext is saved before decryption overwrites block, because it
                    // becomes the chaining value for the next block.
                    System.arraycopy(block, 0, nextChain, 0, block.length);
                }

                // Packs bytes big-endian into two ints; the masks keep each byte in its own 8
                // bits.
                int v0 = ((block[0] << 24) & 0xFF000000) + ((block[1] << 16) & 0xFF0000) + ((block[2] << 8) & 0xFF00) + (block[3] & 0xFF);
                int v1 = ((block[4] << 24) & 0xFF000000) + ((block[5] << 16) & 0xFF0000) + ((block[6] << 8) & 0xFF00) + (block[7] & 0xFF);

                for (int cc = 0; cc < rounds; ++cc) {
                    // The round constant counts down by DELTA each round; e.g. rounds = 5 uses
                    // 5·DELTA, 4·DELTA and so on down to DELTA.
                    v1 -= ((v0 + DELTA * (rounds - cc)) ^ ((v0 << 4) + keyC) ^ ((v0 >>> 5) + keyD));
                    v0 -= ((v1 + DELTA * (rounds - cc)) ^ ((v1 << 4) + keyA) ^ ((v1 >>> 5) + keyB));
                }

                // Unpacks v0 and v1 big-endian; >>> 24 already yields 0..255, so the top byte
                // needs no mask.
                block[0] = v0 >>> 24;
                block[1] = (v0 >> 16) & 0xFF;
                block[2] = (v0 >> 8) & 0xFF;
                block[3] = v0 & 0xFF;
                block[4] = v1 >>> 24;
                block[5] = (v1 >> 16) & 0xFF;
                block[6] = (v1 >> 8) & 0xFF;
                block[7] = v1 & 0xFF;

                if (mode == 3) {
                    final int bsize = 8;
                    for (int bp = 0; bp < bsize; ++bp) {
                        // Chain values are 0..255 from toIntArray or from raw reads, and the mask
                        // keeps each result in byte range.
                        block[bp] ^= chain[bp];
                        block[bp] &= 0xFF;
                    }
                    // The just-read ciphertext now becomes the chain for the following block.
                    System.arraycopy(nextChain, 0, chain, 0, nextChain.length);
                }

                nextByte = in.read();
                if (nextByte == -1) {
                    // last block: drop the padding bytes
                    final int tailbytes = 8 - block[7];
                    Arrays.fill(block, tailbytes, 8, -1);
                }
            }

            pos = 0;
        }

        return block[pos++];
    }

    @Override
    public int read(byte[] out, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // As with PrngInputStream: -1 only when already at the end, otherwise the count of bytes
        // copied.
        int idx = 0;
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
        // Counts only the bytes left in the block already decrypted.
        return 8 - pos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Masking turns signed bytes into 0..255; e.g. (byte) -16 becomes 240.
     */
    private static int[] toIntArray(final byte[] bytes) {
        final int[] ints = new int[bytes.length];
        for (int idx = 0; idx < ints.length; ++idx) {
            ints[idx] = 0xFF & bytes[idx];
        }
        return ints;
    }
}
