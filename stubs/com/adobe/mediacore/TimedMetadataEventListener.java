package com.adobe.mediacore;

/** Stand-in for Adobe's player API: the listener of the player event its name gives. */
public interface TimedMetadataEventListener extends EventListener {
    void onTimedMetadata(TimedMetadataEvent event);
}
