package com.adobe.mediacore;

import com.adobe.mediacore.metadata.TimedMetadata;

/** Stand-in for Adobe's player API: a player event and the value it carries. */
public class TimedMetadataEvent {
    private final TimedMetadata value;

    public TimedMetadataEvent(TimedMetadata value) {
        this.value = value;
    }

    public TimedMetadata getTimedMetadata() {
        return value;
    }
}
