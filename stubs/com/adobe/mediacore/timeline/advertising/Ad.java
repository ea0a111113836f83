package com.adobe.mediacore.timeline.advertising;

/** Stand-in for Adobe's player API: an ad, with its length in ms and its main asset. */
public class Ad {
    private final int id;
    private final long duration;
    private final AdAsset primaryAsset;

    public Ad(int id, long duration, AdAsset primaryAsset) {
        this.id = id;
        this.duration = duration;
        this.primaryAsset = primaryAsset;
    }

    public int getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }

    public AdAsset getPrimaryAsset() {
        return primaryAsset;
    }
}
