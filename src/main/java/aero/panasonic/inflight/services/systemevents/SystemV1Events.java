package aero.panasonic.inflight.services.systemevents;

/**
 * The aircraft's system events. Their ordinals travel to the IFE service; their names are the
 * event names of SystemV1's broadcasts.
 */
public enum SystemV1Events {
    DECOMPRESSION,
    PA,
    LOCAL_NETWORK_AVAILABILITY,
    WEIGHT_ON_WHEELS,
    NO_OP;

    public static String getSystemV1EventName(SystemV1Events event) {
        return event.name();
    }
}
