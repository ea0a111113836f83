package aero.panasonic.inflight.services.exoplayer2.trackselection;

import aero.panasonic.inflight.services.exoplayer2.Format;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroup;

/**
 * Stand-in for ExoPlayer 2.10's TrackSelection: the tracks of one group that a renderer plays,
 * the first of them selected.
 */
public final class TrackSelection {

    private final TrackGroup group;
    private final int[] tracks;

    public TrackSelection(TrackGroup group, int... tracks) {
        this.group = group;
        this.tracks = tracks;
    }

    public TrackGroup getTrackGroup() {
        return group;
    }

    public int indexOf(int indexInTrackGroup) {
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i] == indexInTrackGroup) {
                return i;
            }
        }
        return -1;
    }

    public Format getSelectedFormat() {
        return group.getFormat(tracks[0]);
    }

    /** The same tracks of the same group. */
    @Override
    public boolean equals(Object other) {
        return other instanceof TrackSelection && ((TrackSelection) other).group == group && java.util.Arrays.equals(((TrackSelection) other).tracks, tracks);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(group) * 31 + java.util.Arrays.hashCode(tracks);
    }
}
