package com.adobe.mediacore;

/** Stand-in for Adobe's player API: a player event and the value it carries. */
public class SeekEvent {
    private final long value;

    public SeekEvent(long value) {
        this.value = value;
    }

    public long getDesiredPosition() {
        return value;
    }
}
