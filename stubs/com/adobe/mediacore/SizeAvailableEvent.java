package com.adobe.mediacore;

/** Stand-in for Adobe's player API: the size of the video, once it is known. */
public class SizeAvailableEvent {
    private final long width;
    private final long height;

    public SizeAvailableEvent(long width, long height) {
        this.width = width;
        this.height = height;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }
}
