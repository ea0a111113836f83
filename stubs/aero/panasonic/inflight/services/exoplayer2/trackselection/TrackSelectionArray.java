/*
 * Lacks ExoPlayer's length field and getAll method.
 */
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

    @Override
    public boolean equals(Object other) {
        return other instanceof TrackSelectionArray && java.util.Arrays.equals(((TrackSelectionArray) other).selections, selections);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(selections);
    }
}
