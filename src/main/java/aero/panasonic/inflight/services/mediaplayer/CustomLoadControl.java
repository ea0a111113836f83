package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.DefaultLoadControl;
import aero.panasonic.inflight.services.exoplayer2.Renderer;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroupArray;
import aero.panasonic.inflight.services.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A DefaultLoadControl that forwards each lifecycle callback to a listener after the parent's
 * handling.
 */
public final class CustomLoadControl extends DefaultLoadControl {
    /**
     * These constants are not used by this class; super() is called without arguments. 15000 ms is
     * 15 s, 30000 ms is 30 s.
     */
    public static final int DEFAULT_MIN_BUFFER_MS = 15000;
    public static final int DEFAULT_MAX_BUFFER_MS = 30000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;
    public static final int DEFAULT_TARGET_BUFFER_BYTES = -1;
    public static final boolean DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS = true;
    private ExoPlayerInternalStateChangedListener stateListener;
    /**
     * listener may be null. The callbacks then only perform the parent's work.
     */
    public CustomLoadControl (ExoPlayerInternalStateChangedListener listener)
    {
        super();
        stateListener = listener;
    }
    /**
     * Called when the player is prepared.
     */
    @Override
    public void onPrepared() {
        // The parent runs first, so the listener is notified after default handling completes. The
        // other callbacks follow the same order.
        super.onPrepared();
        if (stateListener != null){
            stateListener.onLoadControlPrepared();
        }
    }

    /**
     * Called when the player chooses the tracks to play.
     *
     * @param renderers The available renderers.
     * @param trackGroups The track groups exposed by the source.
     * @param trackSelections The track selections for each renderer.
     */
    @Override
    public void onTracksSelected (Renderer[] renderers, TrackGroupArray trackGroups,
            TrackSelectionArray trackSelections)
    {
        super.onTracksSelected (renderers, trackGroups, trackSelections);
        if (stateListener != null){
            stateListener.onLoadControlTracksSelected (renderers, trackGroups, trackSelections);
        }
    }

    /**
     * Called when the player stops loading.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        if (stateListener != null){
            stateListener.onLoadControlStopped();
        }
    }

    /**
     * Called when the player is released.
     */
    @Override
    public void onReleased() {
        super.onReleased();
        if (stateListener != null){
            stateListener.onLoadControlReleased();
        }
    }


}
