package com.adobe.mediacore;

/** Stand-in for Adobe's player API: a player event and the value it carries. */
public class PlaybackRateEvent {
    private final float value;

    public PlaybackRateEvent(float value) {
        this.value = value;
    }

    public float getRate() {
        return value;
    }
}
