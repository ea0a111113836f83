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
}
