package aero.panasonic.inflight.services.exoplayer2.text;

/**
 * Stand-in for ExoPlayer 2.10's Cue: a subtitle cue. The stand-in decodes no subtitles.
 */
public final class Cue {
}
