package aero.panasonic.inflight.services.exoplayer2;

import aero.panasonic.inflight.services.exoplayer2.source.TrackGroupArray;
import aero.panasonic.inflight.services.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer 2.10's DefaultLoadControl: the player tells it of preparing, the
 * selected tracks, stopping and releasing. The stand-in buffers no samples, so it allocates
 * nothing.
 */
public class DefaultLoadControl {

    public void onPrepared() {
    }

    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    public void onStopped() {
    }

    public void onReleased() {
    }
}
