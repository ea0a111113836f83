package com.adobe.mediacore.qos.metrics;

import com.adobe.mediacore.utils.TimeRange;

/** Stand-in for Adobe's player API: the player's playback figures, refreshed by update(). */
public class PlaybackMetrics {
    protected long _time;
    protected TimeRange _playbackRange;
    protected TimeRange _seekableRange;
    protected TimeRange _bufferedRange;
    protected float _frameRate;
    protected long _droppedFramesCount;
    protected long _bitrate;
    protected long _bufferTime;
    protected long _bufferLength;

    public void update() {
        doUpdate();
    }

    protected void doUpdate() {
    }

    public float getFrameRate() {
        return _frameRate;
    }

    public long getDroppedFramesCount() {
        return _droppedFramesCount;
    }

    public long getBitrate() {
        return _bitrate;
    }

    public long getBufferTime() {
        return _bufferTime;
    }

    public long getBufferLength() {
        return _bufferLength;
    }
}
