package com.adobe.mediacore;

/** Stand-in for Adobe's player API: buffer times in milliseconds; 0 leaves them to the player. */
public class BufferControlParameters {
    public long getInitialBufferTime() {
        return 0;
    }

    public long getPlayBufferTime() {
        return 0;
    }
}
