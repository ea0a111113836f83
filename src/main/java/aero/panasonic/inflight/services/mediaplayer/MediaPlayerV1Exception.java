package aero.panasonic.inflight.services.mediaplayer;

/**
 * A player call that its arguments or the player's state do not allow.
 */
public class MediaPlayerV1Exception extends Exception {

    public MediaPlayerV1Exception(String message) {
        super(message);
    }

    static void Throw(String message) throws MediaPlayerV1Exception {
        throw new MediaPlayerV1Exception(message);
    }
}
