package com.adobe.mediacore.info;

/** Stand-in for Adobe's player API: an audio rendition of an item. */
public class AudioTrack extends Track {
    public AudioTrack(String name, String language, boolean isDefault) {
        super(name, language, isDefault);
    }
}
