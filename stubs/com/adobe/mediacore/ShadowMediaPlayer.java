/*
 * Each native call sets the status fields at once but only queues its events: change and fire add
 * a runnable to the static POSTED queue and call MediaPlayer.EventPosted, and the listeners run
 * when nativeFirePostedEvents drains that queue. A new resource takes a fresh peer id in loading,
 * so a read that ends after a later replace or reset is dropped by the checks in loaded and
 * failed. While playing, the position is the stored position plus the uptime since playingSince,
 * and a main-looper Handler runs complete once the remaining length has passed; every leave from
 * PLAYING calls stopClock first, folding elapsed time into position.
 */
package com.adobe.mediacore;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.info.ClosedCaptionsTrack;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.qos.metrics.PlaybackMetrics;
import com.adobe.mediacore.utils.TimeRange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for Adobe's native player library (libAVEAndroid), which cannot be had: a Robolectric
 * shadow that supplies the native methods of com.adobe.mediacore.MediaPlayer (Robolectric
 * instruments the shadowed class, so its System.loadLibrary does nothing). It decodes and draws
 * nothing. It reads the HLS playlist at the URL it is given (the #EXT-X-MEDIA audio and subtitle
 * renditions, the first #EXT-X-STREAM-INF variant and the #EXTINF lengths of its segments), runs
 * the player's statuses (IDLE, INITIALIZING, INITIALIZED, PREPARING, PREPARED, PLAYING, PAUSED,
 * SEEKING, COMPLETE, SUSPENDED, RELEASED, ERROR) with a position that runs with the device clock,
 * and delivers its events through MediaPlayer's own posted-event path, on the thread that loaded
 * MediaPlayer (the main looper).
 */
@Implements(value = MediaPlayer.class, isInAndroidSdk = false)
public class ShadowMediaPlayer {
    private static final Queue<Runnable> POSTED = new ConcurrentLinkedQueue<>();
    private static final AtomicLong PEERS = new AtomicLong();
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<>();
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable end = this::complete;
    private MediaPlayerStatus status = MediaPlayerStatus.IDLE;
    private MediaPlayerStatus suspendedFrom;
    private MediaPlayerItemImpl item;
    private long loading;
    private long position;
    private long playingSince = -1;
    private boolean captionsVisible;

    @Resetter
    public static void reset() {
        POSTED.clear();
        MediaPlayerItemImpl.NATIVE.clear();
    }

    @Implementation
    protected static void nativeFirePostedEvents() {
        for (Runnable event = POSTED.poll(); event != null; event = POSTED.poll()) {
            event.run();
        }
    }

    @Implementation
    protected void nativeAddEventListener(String event, EventListener listener) {
        listeners.computeIfAbsent(event, name -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Implementation
    protected void nativeRemoveEventListener(String event, EventListener listener) {
        if (listeners.containsKey(event)) {
            listeners.get(event).remove(listener);
        }
    }

    @Implementation
    protected int nativeGetStatus() {
        return status.ordinal();
    }

    @Implementation
    protected long nativeGetCurrentItem() {
        return item != null ? item.getPeerObj() : 0;
    }

    @Implementation
    protected long nativeGetCurrentTime() {
        return playingSince < 0 ? position : Math.min(duration(), position + SystemClock.uptimeMillis() - playingSince);
    }

    @Implementation
    protected long nativeGetLocalTime() {
        return nativeGetCurrentTime();
    }

    @Implementation
    protected TimeRange nativeGetPlaybackRange() {
        return new TimeRange(0, duration());
    }

    @Implementation
    protected TimeRange nativeGetSeekableRange() {
        return nativeGetPlaybackRange();
    }

    @Implementation
    protected boolean nativeGetCCVisibility() {
        return captionsVisible;
    }

    @Implementation
    protected void nativeSetCCVisibility(boolean visible) {
        captionsVisible = visible;
    }

    @Implementation
    protected void nativeGetPlaybackMetrics(PlaybackMetrics metrics) {
        long time = nativeGetCurrentTime();
        ((MediaPlayer.MediaPlayerPlaybackMetrics) metrics).updateMetrics(time, nativeGetPlaybackRange(),
                nativeGetPlaybackRange(), new TimeRange(time, time), 0, 0, item != null ? item.bitrate : 0, 0, 0);
    }

    /** Reads the media on a worker thread; the item is set, and INITIALIZED (or ERROR) fired, on the main looper. */
    @Implementation
    protected void nativeReplaceCurrentResource(String url, String mimeType, Metadata metadata, MediaPlayerItemConfig config,
            MediaPlayerView view) {
        stopClock();
        item = null;
        position = 0;
        long peer = PEERS.incrementAndGet();
        loading = peer;
        change(MediaPlayerStatus.INITIALIZING, null);
        new Thread(() -> {
            try {
                MediaPlayerItemImpl read = read(peer, url, config);
                post(() -> loaded(read));
            } catch (IOException | RuntimeException e) {
                post(() -> failed(peer, e));
            }
        }, "HLS " + url).start();
    }

    private void loaded(MediaPlayerItemImpl read) {
        if (loading == read.getPeerObj() && status == MediaPlayerStatus.INITIALIZING) {
            MediaPlayerItemImpl.NATIVE.put(read.getPeerObj(), read);
            item = read;
            MediaPlayerItemEvent event = new MediaPlayerItemEvent(new MediaPlayerItemImpl(read.getPeerObj()));
            fire(MediaPlayerEvent.ITEM_CREATED, listener -> ((ItemCreatedEventListener) listener).onItemCreated(event));
            change(MediaPlayerStatus.INITIALIZED, null);
        }
    }

    private void failed(long peer, Exception cause) {
        if (loading == peer && status == MediaPlayerStatus.INITIALIZING) {
            Metadata metadata = new Metadata();
            metadata.setValue("PSDK_ERROR_CODE", String.valueOf(PSDKErrorCode.RESOURCE_LOAD_FAILED.getError()));
            metadata.setValue("DESCRIPTION", String.valueOf(cause));
            change(MediaPlayerStatus.ERROR, metadata);
        }
    }

    @Implementation
    protected void nativePrepareToPlayToLive() {
        nativePrepareToPlay(item != null && item.live ? duration() : 0);
    }

    @Implementation
    protected void nativePrepareToPlay(long playhead) {
        if (status == MediaPlayerStatus.INITIALIZED) {
            position = Math.max(0, Math.min(playhead, duration()));
            change(MediaPlayerStatus.PREPARING, null);
            change(MediaPlayerStatus.PREPARED, null);
            if (item.width > 0) {
                SizeAvailableEvent size = new SizeAvailableEvent(item.width, item.height);
                fire(MediaPlayerEvent.SIZE_AVAILABLE, listener -> ((SizeAvailableEventListener) listener).onSizeAvailable(size));
            }
            fire(MediaPlayerEvent.BUFFER_PREPARED, listener -> ((BufferPreparedEventListener) listener).onBufferPrepared());
        }
    }

    @Implementation
    protected void nativePlay() {
        if (status == MediaPlayerStatus.PREPARED || status == MediaPlayerStatus.PAUSED
                || status == MediaPlayerStatus.SUSPENDED || status == MediaPlayerStatus.COMPLETE) {
            startClock();
            change(MediaPlayerStatus.PLAYING, null);
        }
    }

    @Implementation
    protected void nativePause() {
        if (status == MediaPlayerStatus.PLAYING || status == MediaPlayerStatus.PREPARED) {
            stopClock();
            change(MediaPlayerStatus.PAUSED, null);
        }
    }

    /** SEEK_BEGIN, SEEKING, SEEK_END, then the status from before; a seek from COMPLETE ends PAUSED. */
    @Implementation
    protected void nativeSeek(long seekPosition) {
        if (status.compareTo(MediaPlayerStatus.PREPARED) < 0 || status.compareTo(MediaPlayerStatus.COMPLETE) > 0) {
            return;
        }
        MediaPlayerStatus after = status == MediaPlayerStatus.COMPLETE ? MediaPlayerStatus.PAUSED : status;
        stopClock();
        SeekEvent seek = new SeekEvent(seekPosition);
        fire(MediaPlayerEvent.SEEK_BEGIN, listener -> ((SeekBeginEventListener) listener).onSeekBegin(seek));
        change(MediaPlayerStatus.SEEKING, null);
        position = Math.max(0, Math.min(seekPosition, duration()));
        fire(MediaPlayerEvent.SEEK_END, listener -> ((SeekEndEventListener) listener).onSeekEnd(seek));
        if (after == MediaPlayerStatus.PLAYING) {
            startClock();
        }
        change(after, null);
    }

    @Implementation
    protected void nativeSuspend() {
        if (status != MediaPlayerStatus.SUSPENDED && status != MediaPlayerStatus.RELEASED) {
            suspendedFrom = status;
            stopClock();
            change(MediaPlayerStatus.SUSPENDED, null);
        }
    }

    @Implementation
    protected void nativeRestore() {
        if (status == MediaPlayerStatus.SUSPENDED) {
            if (suspendedFrom == MediaPlayerStatus.PLAYING) {
                startClock();
            }
            change(suspendedFrom, null);
        }
    }

    @Implementation
    protected void nativeReset() {
        stopClock();
        item = null;
        position = 0;
        change(MediaPlayerStatus.IDLE, null);
    }

    @Implementation
    protected void nativeRelease() {
        stopClock();
        if (item != null) {
            MediaPlayerItemImpl.NATIVE.remove(item.getPeerObj());
        }
        change(MediaPlayerStatus.RELEASED, null);
    }

    private void complete() {
        stopClock();
        position = duration();
        change(MediaPlayerStatus.COMPLETE, null);
    }

    private long duration() {
        return item != null ? item.duration : 0;
    }

    private void startClock() {
        playingSince = SystemClock.uptimeMillis();
        clock.postDelayed(end, Math.max(0, duration() - position));
    }

    private void stopClock() {
        position = nativeGetCurrentTime();
        playingSince = -1;
        clock.removeCallbacks(end);
    }

    private void change(MediaPlayerStatus newStatus, Metadata metadata) {
        status = newStatus;
        MediaPlayerStatusChangeEvent event = new MediaPlayerStatusChangeEvent(newStatus, metadata);
        fire(MediaPlayerEvent.STATUS_CHANGED, listener -> ((StatusChangeEventListener) listener).onStatusChanged(event));
    }

    private void fire(MediaPlayerEvent event, Consumer<EventListener> call) {
        post(() -> {
            if (listeners.containsKey(event.getMediaPlayerEvent())) {
                listeners.get(event.getMediaPlayerEvent()).forEach(call);
            }
        });
    }

    private static void post(Runnable event) {
        POSTED.add(event);
        MediaPlayer.EventPosted();
    }

    /** The item that an HLS playlist (a master playlist, or a media playlist of segments) describes. */
    static MediaPlayerItemImpl read(long peer, String url, MediaPlayerItemConfig config) throws IOException {
        URL base = new URL(url);
        List<String> lines = fetch(base);
        MediaPlayerItemImpl item = new MediaPlayerItemImpl(peer);
        item.config = config;
        String variant = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            Map<String, String> attributes = attributes(line);
            boolean isDefault = "YES".equals(attributes.get("DEFAULT"));
            if (line.startsWith("#EXT-X-MEDIA:") && "AUDIO".equals(attributes.get("TYPE"))) {
                AudioTrack track = new AudioTrack(attributes.get("NAME"), attributes.get("LANGUAGE"), isDefault);
                item.audioTracks.add(track);
                item.selectedAudioTrack = isDefault || item.selectedAudioTrack == null ? track : item.selectedAudioTrack;
            } else if (line.startsWith("#EXT-X-MEDIA:") && String.valueOf(attributes.get("TYPE")).matches("SUBTITLES|CLOSED-CAPTIONS")) {
                ClosedCaptionsTrack track = new ClosedCaptionsTrack(attributes.get("NAME"), attributes.get("LANGUAGE"), isDefault);
                item.captionsTracks.add(track);
                item.selectedCaptionsTrack = isDefault ? track : item.selectedCaptionsTrack;
            } else if (line.startsWith("#EXT-X-STREAM-INF:") && variant == null && i + 1 < lines.size()) {
                item.bitrate = Long.parseLong(attributes.getOrDefault("BANDWIDTH", "0"));
                String[] size = attributes.getOrDefault("RESOLUTION", "0x0").split("x");
                item.width = Integer.parseInt(size[0]);
                item.height = Integer.parseInt(size[1]);
                variant = lines.get(i + 1);
            }
        }
        List<String> segments = variant != null ? fetch(new URL(base, variant)) : lines;
        for (String line : segments) {
            if (line.startsWith("#EXTINF:")) {
                item.duration += Math.round(1000 * Double.parseDouble(line.substring(8).split(",")[0]));
            }
        }
        item.live = !segments.contains("#EXT-X-ENDLIST");
        return item;
    }

    private static List<String> fetch(URL url) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            List<String> lines = reader.lines().map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList());
            if (lines.isEmpty() || !lines.get(0).equals("#EXTM3U")) {
                throw new IOException("Not an HLS playlist: " + url);
            }
            return lines;
        }
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        }
        return attributes;
    }
}
