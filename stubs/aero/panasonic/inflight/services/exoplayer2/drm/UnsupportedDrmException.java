package aero.panasonic.inflight.services.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.10's UnsupportedDrmException: the device has no such DRM scheme.
 */
public final class UnsupportedDrmException extends Exception {

    UnsupportedDrmException(String message) {
        super(message);
    }
}
