package com.adobe.mediacore;

/** Stand-in for Adobe's player API: a player event and the value it carries. */
public class MediaPlayerItemEvent {
    private final MediaPlayerItem value;

    public MediaPlayerItemEvent(MediaPlayerItem value) {
        this.value = value;
    }

    public MediaPlayerItem getItem() {
        return value;
    }
}
