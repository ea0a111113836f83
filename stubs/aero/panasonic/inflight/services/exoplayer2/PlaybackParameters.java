package aero.panasonic.inflight.services.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.10's PlaybackParameters: the stand-in plays at normal speed only.
 */
public final class PlaybackParameters {
}
