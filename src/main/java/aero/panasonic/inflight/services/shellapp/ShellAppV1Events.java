package aero.panasonic.inflight.services.shellapp;

/**
 * The shell app's events to its host, by name (InFlightIntentExtras.EVENT_NAME) in the
 * InFlightIntentActions.ACTION_SHELLAPP_EVENT local broadcast.
 */
public enum ShellAppV1Events {
    PORTAL_LOADING_STARTED,
    PORTAL_LOADING_COMPLETE,
    PORTAL_LOADING_ERROR,
    PORTAL_NOTIFICATION,
    PORTAL_EXIT,
    PORTAL_VERSION,
    MEDIA_DISPLAY_STATE_CHANGE
}
