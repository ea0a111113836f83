/*
 * Callbacks through which the ExoPlayer-based player reports its load control lifecycle, its DRM
 * key events and session errors, and the creation and destruction of its video view.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.Renderer;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroupArray;
import aero.panasonic.inflight.services.exoplayer2.trackselection.TrackSelectionArray;

/**
 * What the player's load control, DRM session and video view tell about themselves.
 */
public interface ExoPlayerInternalStateChangedListener {

    void onLoadControlPrepared();

    void onLoadControlReleased();

    void onLoadControlStopped();

    /**
     * Receives the renderers together with the track groups and the selections chosen for them.
     */
    void onLoadControlTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

    void onDrmKeysLoaded();

    void onDrmSessionManagerError(Exception e);

    void onDrmKeysRestored();

    void onDrmKeysRemoved();

    void onExoPlayerViewCreated();

    void onExoPlayerViewDestroyed();
}
