package aero.panasonic.inflight.services.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.10's DrmSessionManager: gets the keys of encrypted media for the
 * renderers.
 */
public interface DrmSessionManager<T> {

    /** Opens a session for the media's scheme data and requests its keys; throws when refused. */
    void acquireSession(byte[] initData) throws Exception;
}
