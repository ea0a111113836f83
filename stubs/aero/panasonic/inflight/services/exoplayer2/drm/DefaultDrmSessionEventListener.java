package aero.panasonic.inflight.services.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.10's DefaultDrmSessionEventListener.
 */
public interface DefaultDrmSessionEventListener {

    default void onDrmKeysLoaded() {
    }

    default void onDrmSessionManagerError(Exception error) {
    }

    default void onDrmKeysRestored() {
    }

    default void onDrmKeysRemoved() {
    }
}
