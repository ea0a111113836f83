package aero.panasonic.inflight.services.exoplayer2;

import aero.panasonic.inflight.services.exoplayer2.drm.DrmSessionManager;
import aero.panasonic.inflight.services.exoplayer2.mediacodec.MediaCodecRenderer;
import aero.panasonic.inflight.services.exoplayer2.source.MediaSource;
import aero.panasonic.inflight.services.exoplayer2.text.TextOutput;
import aero.panasonic.inflight.services.exoplayer2.trackselection.DefaultTrackSelector;
import aero.panasonic.inflight.services.exoplayer2.trackselection.TrackSelectionArray;
import aero.panasonic.inflight.services.exoplayer2.video.VideoListener;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.10's SimpleExoPlayer: a plain player that decodes nothing. Preparing
 * loads the media's description on the looper of the thread that built the player (a failed load
 * is retried as the source's load error policy says, then reported as a source error); then it
 * reports the timeline, selects tracks with the track selector, gets the keys of encrypted media
 * from the renderers' DRM session manager (a refused licence is a renderer error) and is READY.
 * While ready and playing, the position runs with the clock up to the duration, where the player
 * ENDS. Listeners are called on the player's looper. No frame, cue or sound is produced, so the
 * video and text listeners, surfaces and volume have no effect.
 */
public class SimpleExoPlayer {

    private static final int DATA_TYPE_MANIFEST = 4;

    private final Handler handler;
    private final Renderer[] renderers;
    private final DefaultTrackSelector trackSelector;
    private final DefaultLoadControl loadControl;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = this::end;

    private MediaSource source;
    private Timeline timeline;
    private TrackSelectionArray selections;
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private volatile long positionMs;
    /** The clock's time from which the position runs; -1 while it stands. */
    private volatile long runningSince = -1;
    /** Counts prepare, stop and release: work posted for an earlier one is dropped. */
    private int generation;
    private int loadErrors;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        renderers = renderersFactory.createRenderers(handler, null, null, null, null, null);
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        trackSelector.init(() -> handler.post(this::selectTracks));
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
    }

    public void removeVideoListener(VideoListener listener) {
    }

    public void addTextOutput(TextOutput listener) {
    }

    public void removeTextOutput(TextOutput listener) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    public void clearVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void clearVideoSurface() {
    }

    public void setVolume(float volume) {
    }

    public int getRendererCount() {
        return renderers.length;
    }

    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    public void prepare(MediaSource mediaSource) {
        final int prepared = ++generation;
        source = mediaSource;
        timeline = null;
        selections = null;
        loadErrors = 0;
        freeze();
        positionMs = 0;
        loadControl.onPrepared();
        setState(Player.STATE_BUFFERING);
        handler.post(() -> load(prepared));
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            setState(state);
        }
    }

    public void seekTo(long positionMs) {
        long duration = getDuration();
        freeze();
        this.positionMs = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK);
        }
        final int sought = generation;
        if (state == Player.STATE_READY || state == Player.STATE_ENDED) {
            setState(Player.STATE_BUFFERING);
            handler.post(() -> seekProcessed(sought));
            handler.post(() -> ready(sought));
        } else {
            handler.post(() -> seekProcessed(sought));
        }
    }

    public void stop() {
        generation++;
        loadControl.onStopped();
        setState(Player.STATE_IDLE);
    }

    public void release() {
        generation++;
        handler.removeCallbacks(end);
        listeners.clear();
        loadControl.onReleased();
        state = Player.STATE_IDLE;
    }

    public long getDuration() {
        return timeline == null ? C.TIME_UNSET : timeline.durationMs;
    }

    public long getCurrentPosition() {
        long since = runningSince;
        long duration = getDuration();
        long position = since < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - since;
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    /** Nothing is decoded, so all of the media counts as loaded once the player is ready. */
    public long getBufferedPosition() {
        long duration = getDuration();
        return (state == Player.STATE_READY || state == Player.STATE_ENDED) && duration != C.TIME_UNSET ? duration : getCurrentPosition();
    }

    public boolean isCurrentWindowSeekable() {
        return timeline != null && timeline.seekable;
    }

    private void load(int prepared) {
        if (prepared != generation) {
            return;
        }
        try {
            source.load();
        } catch (IOException e) {
            long retryMs = source.loadErrorHandlingPolicy.getRetryDelayMsFor(DATA_TYPE_MANIFEST, 0, e, ++loadErrors);
            if (retryMs == C.TIME_UNSET || loadErrors > source.loadErrorHandlingPolicy.getMinimumLoadableRetryCount(DATA_TYPE_MANIFEST)) {
                fail(ExoPlaybackException.TYPE_SOURCE, e);
            } else {
                handler.postDelayed(() -> load(prepared), retryMs);
            }
            return;
        }
        timeline = new Timeline(source.durationMs, source.seekable);
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null, Player.TIMELINE_CHANGE_REASON_PREPARED);
        }
        handler.post(() -> {
            if (prepared == generation) {
                if (keysAcquired(selectTracks())) {
                    handler.post(() -> ready(prepared));
                }
            }
        });
    }

    /** Selects the tracks again; listeners hear of a selection that differs from the last. */
    private TrackSelectionArray selectTracks() {
        if (timeline == null) {
            return null;
        }
        TrackSelectionArray selected = trackSelector.selectTracks(renderers, source.trackGroups);
        if (!selected.equals(selections)) {
            selections = selected;
            loadControl.onTracksSelected(renderers, source.trackGroups, selections);
            for (Player.EventListener listener : listeners) {
                listener.onTracksChanged(source.trackGroups, selections);
            }
        }
        return selections;
    }

    /** Encrypted media plays once a selected renderer's DRM session manager has its keys. */
    private boolean keysAcquired(TrackSelectionArray selections) {
        if (source.drmInitData == null) {
            return true;
        }
        for (int i = 0; i < renderers.length; i++) {
            if (selections.get(i) != null && renderers[i] instanceof MediaCodecRenderer) {
                DrmSessionManager<?> drm = ((MediaCodecRenderer) renderers[i]).getDrmSessionManager();
                try {
                    if (drm == null) {
                        throw new IllegalStateException("Media requires a DrmSessionManager");
                    }
                    drm.acquireSession(source.drmInitData);
                } catch (Exception e) {
                    fail(ExoPlaybackException.TYPE_RENDERER, e);
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    private void ready(int prepared) {
        if (prepared == generation && state != Player.STATE_IDLE) {
            setState(Player.STATE_READY);
        }
    }

    private void seekProcessed(int sought) {
        if (sought == generation) {
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        }
    }

    private void end() {
        setState(Player.STATE_ENDED);
    }

    private void fail(int type, Exception cause) {
        generation++;
        ExoPlaybackException error = new ExoPlaybackException(type, cause);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(Player.STATE_IDLE);
    }

    /** The position runs while the player is ready and plays, and the end is due at the duration. */
    private void setState(int newState) {
        freeze();
        state = newState;
        handler.removeCallbacks(end);
        boolean running = playWhenReady && state == Player.STATE_READY;
        runningSince = running ? SystemClock.elapsedRealtime() : -1;
        if (running && getDuration() != C.TIME_UNSET) {
            handler.postDelayed(end, Math.max(0, getDuration() - positionMs));
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void freeze() {
        positionMs = getCurrentPosition();
        runningSince = -1;
    }
}
