package aero.panasonic.inflight.services.ifeservice.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Web services event mapping to the IFE SDK EPG change event
 */
public enum EPGEvent {

    /**
     * EPG event enums from the server events.
     */
    EX_TV_DATA_CHANGE("core.extv.data_change"),

    /**
     * Enum for invalid EPGEvent
     */
    INVALID("");

    /**
     * Storing EPG event
     */
    private String serverEvent;

    /**
     * Returns a unique Id for a specific server EPG Event
     *
     * @return The unique ID assigned to the EPG event, or -1 if it is not mapped.
     */
    public static int getEPGEventId(EPGEvent epgEvent) {
        // The id is the event's position in the EVENT_MAP iteration order. EX_TV_DATA_CHANGE gives
        // 0, which matches getEPGEventById. INVALID is not in the map and gives -1.
        int id = 0;
        for (EPGEvent tmpEPGEvent : EVENT_MAP.values()) {
            if (epgEvent == tmpEPGEvent) {
                return id;
            }
            id++;
        }
        return -1;
    }

    /**
     * Holds the set of event from webservice -> event map.
     */
    static Map<String, EPGEvent> EVENT_MAP;

    static {
        // Initialize the EPG Event map, with the server event as key and the EPGEvent as its value
        EVENT_MAP = new HashMap<String, EPGEvent>();
        // INVALID is never put in the map, so unknown or null server events fall back to it. The
        // map is a HashMap, so once it holds more entries its iteration order need not follow put
        // order.
        EVENT_MAP.put(EX_TV_DATA_CHANGE.serverEvent, EX_TV_DATA_CHANGE);
    }

    public static Set<String> getServerEventSet() {
        // Returns the live key set view: removing from it removes from EVENT_MAP.
        return EVENT_MAP.keySet();
    }

    /**
     * Instantiate an EPGEvent with the server EPG Event
     */
    private EPGEvent(final String serverEvent) {
        this.serverEvent = serverEvent;
    }

    /**
     * Returns the server event from EPGEvent enum
     *
     * @return The server event from the EPGEvent enum instance
     */
    public final String getServerEvent() {
        return serverEvent;
    }

    public static EPGEvent getEPGEventByServerEvent(final String serverEvent) {

        final EPGEvent EPG_EVENT = EVENT_MAP.get(serverEvent);
        if (EPG_EVENT != null) {

            return EPG_EVENT;
        }
        return INVALID;

    }


    public static EPGEvent getEPGEventById(final int epgEventId) {

        switch (epgEventId) {

            case 0:
                return EX_TV_DATA_CHANGE;

            default:
                return INVALID;
        }
    }
}
