package aero.panasonic.inflight.services.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.10's Timeline: the one window and period of the media being played,
 * with its duration (C.TIME_UNSET when unknown, as for live media) and whether it can be sought.
 */
public final class Timeline {

    final long durationMs;
    final boolean seekable;

    Timeline(long durationMs, boolean seekable) {
        this.durationMs = durationMs;
        this.seekable = seekable;
    }

    public int getWindowCount() {
        return 1;
    }

    public int getPeriodCount() {
        return 1;
    }
}
