package aero.panasonic.inflight.services.exoplayer2.analytics;

/**
 * Stand-in for ExoPlayer 2.10's AnalyticsListener: all of its callbacks are optional, and the
 * stand-in reports none.
 */
public interface AnalyticsListener {
}
