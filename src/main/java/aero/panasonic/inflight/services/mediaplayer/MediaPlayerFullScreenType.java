package aero.panasonic.inflight.services.mediaplayer;

/**
 * The display state of a player, as getDisplayState and the FULL_SCREEN_CHANGE event give it.
 */
public enum MediaPlayerFullScreenType {
    NORMAL("normal"),
    FULL_SCREEN("fullscreen");

    private final String screenType;

    MediaPlayerFullScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getScreenType() {
        return screenType;
    }
}
