package com.adobe.mediacore.qos;

import android.content.Context;
import android.os.SystemClock;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.StatusChangeEventListener;
import com.adobe.mediacore.qos.metrics.PlaybackMetrics;

/**
 * Stand-in for Adobe's player API: the quality-of-service figures of an attached player, timed
 * from its statuses (loading: INITIALIZING to INITIALIZED, preparing: to PREPARED, starting: to
 * the first PLAYING) and read from its playback metrics. Null while no player is attached.
 */
public class QOSProvider {
    private MediaPlayer player;
    private long initializing;
    private long initialized;
    private long prepared;
    private long playing;

    private final StatusChangeEventListener statusListener = event -> {
        long now = SystemClock.uptimeMillis();
        switch (event.getStatus()) {
            case INITIALIZING:
                initializing = now;
                initialized = prepared = playing = 0;
                break;
            case INITIALIZED:
                initialized = now;
                break;
            case PREPARED:
                prepared = now;
                break;
            case PLAYING:
                playing = playing == 0 ? now : playing;
                break;
            default:
                break;
        }
    };

    public QOSProvider(Context context) {
    }

    public void attachMediaPlayer(MediaPlayer player) {
        detachMediaPlayer();
        this.player = player;
        player.addEventListener(MediaPlayerEvent.STATUS_CHANGED, statusListener);
    }

    public void detachMediaPlayer() {
        if (player != null) {
            player.removeEventListener(MediaPlayerEvent.STATUS_CHANGED, statusListener);
            player = null;
        }
    }

    public PlaybackInformation getPlaybackInformation() {
        if (player == null) {
            return null;
        }
        PlaybackMetrics metrics = player.getPlaybackMetrics();
        return new PlaybackInformation(span(initializing, initialized), span(initialized, prepared), span(prepared, playing),
                metrics.getBufferTime(), metrics.getBufferLength(), metrics.getBitrate(), metrics.getFrameRate(),
                metrics.getDroppedFramesCount());
    }

    private static long span(long from, long to) {
        return from > 0 && to >= from ? to - from : 0;
    }
}
