package aero.panasonic.inflight.services.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.10's FrameworkMediaCrypto: the crypto of the device's MediaDrm. No
 * key is ever provided, so none is made.
 */
public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
