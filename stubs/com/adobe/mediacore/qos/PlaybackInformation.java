package com.adobe.mediacore.qos;

/** Stand-in for Adobe's player API: a snapshot of a player's quality-of-service figures (times in ms). */
public class PlaybackInformation {
    private final long timeToLoad;
    private final long timeToPrepare;
    private final long timeToStart;
    private final long bufferTime;
    private final long bufferLength;
    private final long bitRate;
    private final float frameRate;
    private final long droppedFrameCount;

    public PlaybackInformation(long timeToLoad, long timeToPrepare, long timeToStart, long bufferTime, long bufferLength,
            long bitRate, float frameRate, long droppedFrameCount) {
        this.timeToLoad = timeToLoad;
        this.timeToPrepare = timeToPrepare;
        this.timeToStart = timeToStart;
        this.bufferTime = bufferTime;
        this.bufferLength = bufferLength;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.droppedFrameCount = droppedFrameCount;
    }

    public long getTimeToLoad() {
        return timeToLoad;
    }

    public long getTimeToPrepare() {
        return timeToPrepare;
    }

    public long getTimeToStart() {
        return timeToStart;
    }

    public long getBufferTime() {
        return bufferTime;
    }

    public long getBufferLength() {
        return bufferLength;
    }

    /** The stand-in player never runs dry, so it never buffers. */
    public long getBufferingTime() {
        return 0;
    }

    /**
     * Always 0 in this stub, whatever the player did, while the Adobe class counts how many times
     * the buffer ran empty during playback.
     */
    public long getEmptyBufferCount() {
        return 0;
    }

    public long getBitRate() {
        return bitRate;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public long getDroppedFrameCount() {
        return droppedFrameCount;
    }
}
