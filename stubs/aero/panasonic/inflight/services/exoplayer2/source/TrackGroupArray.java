/*
 * Equality is identity here, unlike ExoPlayer, where equal groups make equal arrays.
 */
package aero.panasonic.inflight.services.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.10's TrackGroupArray.
 */
public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups;
        this.length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }
}
