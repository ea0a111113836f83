package aero.panasonic.inflight.services.advertisementlogger.v1;

/**
 * What happened to an advertisement while it played.
 */
public enum AdEventType {
    START, RESUME, PAUSE, STOP, SKIPPED, SKIP_POINT_REACHED, END_OF_CONTENT
}
