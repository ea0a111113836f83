package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Metadata;

/** Stand-in for Adobe's player API: the player's new status, with the details of an error. */
public class MediaPlayerStatusChangeEvent {
    private final MediaPlayerStatus status;
    private final Metadata metadata;

    public MediaPlayerStatusChangeEvent(MediaPlayerStatus status, Metadata metadata) {
        this.status = status;
        this.metadata = metadata;
    }

    public MediaPlayerStatus getStatus() {
        return status;
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
