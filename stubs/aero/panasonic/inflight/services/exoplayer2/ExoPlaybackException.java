package aero.panasonic.inflight.services.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.10's ExoPlaybackException: why playback failed, loading the media
 * (TYPE_SOURCE) or in a renderer, such as a refused DRM licence (TYPE_RENDERER).
 */
public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    ExoPlaybackException(int type, Throwable cause) {
        super(cause.getMessage(), cause);
        this.type = type;
    }
}
