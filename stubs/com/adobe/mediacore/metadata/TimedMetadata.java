package com.adobe.mediacore.metadata;

/** Stand-in for Adobe's player API: metadata the stream carries at a point in time. */
public class TimedMetadata {
    private final Metadata metadata;

    public TimedMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
