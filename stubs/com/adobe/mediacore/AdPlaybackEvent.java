package com.adobe.mediacore;

import com.adobe.mediacore.timeline.advertising.Ad;

/** Stand-in for Adobe's player API: a player event and the value it carries. */
public class AdPlaybackEvent {
    private final Ad value;

    public AdPlaybackEvent(Ad value) {
        this.value = value;
    }

    public Ad getAd() {
        return value;
    }
}
