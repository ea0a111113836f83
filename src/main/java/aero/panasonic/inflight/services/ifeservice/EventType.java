package aero.panasonic.inflight.services.ifeservice;

/**
 * The kinds of event that the file server sends, by the part of the SDK that handles them.
 */
public enum EventType {
    FLIGHT_DATA, CG_UPDATE, EX_CONNECT, SYSTEM_SERVICE, PAC_INTERNAL, UNKNOWN
}
