package aero.panasonic.inflight.services;

/**
 * Actions of the local broadcasts that the SDK's services send their events with.
 */
public enum InFlightIntentActions {
    ACTION_MEDIAPLAYER_EVENT("aero.panasonic.inflight.services.mediaplayer.MEDIA_PLAYER_EVENT"),
    ACTION_SYSTEM_EVENT("aero.panasonic.inflight.services.systemV1.SYSTEM_EVENT"),
    ACTION_SHELLAPP_EVENT("aero.panasonic.inflight.services.shellapp.SHELL_APP_EVENT");

    private final String intentAction;

    InFlightIntentActions(String intentAction) {
        this.intentAction = intentAction;
    }

    public String getIntentAction() {
        return intentAction;
    }
}
