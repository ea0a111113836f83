package com.adobe.mediacore.info;

/** Stand-in for Adobe's player API: a caption or subtitle rendition of an item. */
public class ClosedCaptionsTrack extends Track {
    public ClosedCaptionsTrack(String name, String language, boolean isDefault) {
        super(name, language, isDefault);
    }
}
