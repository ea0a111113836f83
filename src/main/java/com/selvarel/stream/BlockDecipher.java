package com.selvarel.stream;

public final class BlockDecipher {
  /**
   * The low-level block decipher operating on a single block of two 16-bit halves.
   * <p/>
   * <code>data[0] and data[1]</code> are modified in place.
   *
   * @param data block as an array of 2 chars
   */
  public static void decipherBlock(final char[] data, final char key0, final char key1, final char key2, final char key3) {
    int sum = 0xe370;
    final int delta = 0x9e37;
    for (int round = 0; round < 16; ++round) {
      data[1] -= (data[0] + sum) ^ ((data[0] << 4) + key2) ^ ((data[0] >>> 5) + key3);
      data[0] -= (data[1] + sum) ^ ((data[1] << 4) + key0) ^ ((data[1] >>> 5) + key1);
      sum -= delta;
    }
  }
}
