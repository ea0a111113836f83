package aero.panasonic.inflight.services.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.10's TrackSelectionArray: one selection, or null, per renderer.
 */
public final class TrackSelectionArray {

    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
    }

    public TrackSelection get(int index) {
        return selections[index];
    }
}
