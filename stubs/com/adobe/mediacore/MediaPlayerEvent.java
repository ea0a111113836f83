package com.adobe.mediacore;

/** Stand-in for Adobe's player API: the events a player's listeners register for, by name. */
public enum MediaPlayerEvent {
    STATUS_CHANGED, SIZE_AVAILABLE, RATE_SELECTED, RATE_PLAYING, SEEK_BEGIN, SEEK_END, BUFFERING_BEGIN,
    BUFFERING_END, BUFFER_PREPARED, OPERATION_FAILED, DRM_METADATA, ITEM_CREATED, AD_BREAK_START,
    AD_BREAK_COMPLETE, AD_START, AD_COMPLETE, TIME_CHANGED, TIMELINE_UPDATED, PROFILE_CHANGED,
    TIMED_METADATA_AVAILABLE;

    public String getMediaPlayerEvent() {
        return name();
    }
}
