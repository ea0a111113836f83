package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Adobe's video heartbeat library (an analytics service, not rebuilt): it sends no
 * heartbeats. Each tracking call is written to the Android log under the tag "MediaHeartbeat",
 * with the playhead its delegate reports and the server it would report to.
 */
public class MediaHeartbeat {
    public enum Event {
        BitrateChange, TimedMetadataUpdate, BufferStart, BufferComplete, SeekStart, SeekComplete, AdBreakStart,
        AdBreakComplete, AdStart, AdComplete, ChapterStart, ChapterComplete, ChapterSkip
    }

    /** The player's side: its playhead in seconds and its QoS state. */
    public interface MediaHeartbeatDelegate {
        MediaObject getQoSObject();

        Double getCurrentPlaybackTime();
    }

    private final MediaHeartbeatDelegate delegate;
    private final MediaHeartbeatConfig config;

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
        this.config = config;
    }

    public static MediaObject createMediaObject(String name, String id, Double length, String streamType) {
        return new MediaObject("name", name, "id", id, "length", length, "streamType", streamType);
    }

    public static MediaObject createAdBreakObject(String name, Long position, Double startTime) {
        return new MediaObject("name", name, "position", position, "startTime", startTime);
    }

    public static MediaObject createAdObject(String name, String id, Long position, Double length) {
        return new MediaObject("name", name, "id", id, "position", position, "length", length);
    }

    public static MediaObject createChapterObject(String name, Long position, Double length, Double startTime) {
        return new MediaObject("name", name, "position", position, "length", length, "startTime", startTime);
    }

    public static MediaObject createQoSObject(long bitrate, double startupTime, double fps, long droppedFrames) {
        return new MediaObject("bitrate", bitrate, "startupTime", startupTime, "fps", fps, "droppedFrames", droppedFrames);
    }

    public static MediaObject createTimedMetadataObject(String metadata) {
        return new MediaObject("metadata", metadata);
    }

    public void trackSessionStart(MediaObject media, Map<String, String> metadata) {
        track("trackSessionStart " + media + (metadata != null ? " " + metadata : ""));
    }

    public void trackSessionEnd() {
        track("trackSessionEnd");
    }

    public void trackPlay() {
        track("trackPlay");
    }

    public void trackPause() {
        track("trackPause");
    }

    public void trackComplete() {
        track("trackComplete");
    }

    public void trackError(String errorId) {
        track("trackError " + errorId);
    }

    public void trackEvent(Event event, MediaObject info, Map<String, String> metadata) {
        track("trackEvent " + event + (info != null ? " " + info : "") + (metadata != null ? " " + metadata : ""));
    }

    private void track(String call) {
        Log.i("MediaHeartbeat", call + " at " + delegate.getCurrentPlaybackTime() + " s to " + config.trackingServer);
    }
}
