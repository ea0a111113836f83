package aero.panasonic.inflight.services.ifeservice.internal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps web service event names to ExConnect events. Numeric ids 0 to 2 follow the put order in
 * EVENT_MAP.
 */
public enum ExConnectEvent {

    /**
     * ExConnect events enums from the server events.
     */
    GLOBAL_CONNECTIVITY_STATUS("core.exconnect.global_conn_enabled_change"),
    TOTAL_COVERAGE_REMAINING("core.exconnect.total_coverage_remaining_change"),
    TIME_UNTIL_COVERAGE_CHANGE("core.exconnect.time_until_coverage_change_change"),

    /**
     * Enum for invalid ExConnectEvent
     */
    INVALID("");

    /**
     * Storing ExConnect  event
     */
    private String serverEvent;

    /**
     * Holds the set of event from webservice -> event map.
     */
    static Map<String, ExConnectEvent> EVENT_MAP;

    static {
        // Initialize the ExConnectEvent map, with the server event as key and the ExConnectEvent as its value
        EVENT_MAP = new LinkedHashMap<String, ExConnectEvent>();
        // A LinkedHashMap keeps put order, so getExConnectEventId yields 0, 1 and 2 in this order,
        // matching the cases of getExConnectEventById. Reordering these puts changes the ids.
        EVENT_MAP.put(GLOBAL_CONNECTIVITY_STATUS.serverEvent, GLOBAL_CONNECTIVITY_STATUS);
        EVENT_MAP.put(TOTAL_COVERAGE_REMAINING.serverEvent, TOTAL_COVERAGE_REMAINING);
        EVENT_MAP.put(TIME_UNTIL_COVERAGE_CHANGE.serverEvent, TIME_UNTIL_COVERAGE_CHANGE);

    }

    public static Set<String> getServerEventSet() {
        // Live key set view in put order, backed by EVENT_MAP.
        return EVENT_MAP.keySet();
    }

    /**
     * Instantiate an ExConnectEvent with the server ExConnect Event
     */
    private ExConnectEvent(final String serverEvent) {
        this.serverEvent = serverEvent;
    }

    /**
     * Returns the server event from ExConnectEvent enum
     *
     * @return The server event from the ExConnectEvent enum instance
     */
    public final String getServerEvent() {
        return serverEvent;
    }

    /**
     * Unknown or null names return INVALID rather than null.
     */
    public static ExConnectEvent getExConnectionEventByServerEvent(final String serverEvent) {

        final ExConnectEvent EXCONNECTEVENT = EVENT_MAP.get(serverEvent);
        if (EXCONNECTEVENT != null) {

            return EXCONNECTEVENT;
        }
        return INVALID;
    }


    public static ExConnectEvent getExConnectEventById(final int globalId) {

        switch (globalId) {

            case 0:
                return GLOBAL_CONNECTIVITY_STATUS;
            case 1:
                return TOTAL_COVERAGE_REMAINING;
            case 2:
                return TIME_UNTIL_COVERAGE_CHANGE;
            default:
                return INVALID;
        }
    }

    /**
     * The id is the position in EVENT_MAP. For example, TIME_UNTIL_COVERAGE_CHANGE is put third,
     * so its id is 2. INVALID is not in the map and gives -1.
     */
    public static int getExConnectEventId(ExConnectEvent globalEvent) {
        int id = 0;
        for (ExConnectEvent exConnectEvent : EVENT_MAP.values()) {
            if (globalEvent == exConnectEvent) {
                return id;
            }
            id++;
        }
        return -1;
    }
}
