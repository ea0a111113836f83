package aero.panasonic.inflight.services.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.10's Renderer: a renderer of one track type. Nothing is rendered.
 */
public interface Renderer {

    int getTrackType();
}
