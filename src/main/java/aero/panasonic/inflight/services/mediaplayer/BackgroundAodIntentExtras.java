/*
 * Names the six background requests, from play to stop, and each constant's toString returns the
 * string it was built with.
 */
package aero.panasonic.inflight.services.mediaplayer;

/**
 * An enum class of Background Avod Event Names
 */
public enum BackgroundAodIntentExtras {
    REQUEST_PLAY("REQUEST_PLAY"),
    REQUEST_PAUSE("REQUEST_PAUSE"),
    REQUEST_PLAYLIST_PLAY_NEXT("REQUEST_PLAYLIST_PLAY_NEXT"),
    REQUEST_PLAYLIST_PLAY_PREVIOUS("REQUEST_PLAYLIST_PLAY_PREVIOUS"),
    REQUEST_SEEK("REQUEST_SEEK"),
    REQUEST_STOP("REQUEST_STOP");

    private String mEventName;

    /**
     * This constructor leaves the name null, but every declared constant uses the string form.
     */
    BackgroundAodIntentExtras() {}

    BackgroundAodIntentExtras(String s) {
        this.mEventName = s;
    }

    @Override
    public final String toString() {
        return this.mEventName;
    }
}
