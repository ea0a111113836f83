package aero.panasonic.inflight.services.ifeservice.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * IFE SDK Shopping event type, Shopping Catalog status change and Shopping ordering status change event
 */
public enum ShoppingEventType {

    /**
     * getShoppingEventById maps ids 0 to 3 to these constants in declaration order.
     */
    SHOPPING_CATALOG_STATUS_CHANGED("core.shopping.catalog_status_change"),
    HOSPITALITY_CATALOG_STATUS_CHANGED("core.hospitality.catalog_status_change"),
    SHOPPING_ORDERING_STATUS_CHANGED("core.shopping.ordering_status_change"),
    HOSPITALITY_ORDERING_STATUS_CHANGED("core.hospitality.ordering_status_change"),

    /**
     * Enum for invalid ShoppingEvent
     */
    INVALID("");

    /**
     * Storing ShoppingEvent
     */
    private String serverEvent;

    /**
     * Holds the set of event from webservice -> event map.
     */


    static Map<String, ShoppingEventType> EVENT_MAP;

    static {
        // Initialize the ShoppingEventType map, with the server event as key and the ShoppingEventType as its value
        EVENT_MAP = new HashMap<String, ShoppingEventType>();
        // EVENT_MAP is a HashMap, so iterating it does not follow this put order. Numeric ids come
        // only from the switch in getShoppingEventById.
        EVENT_MAP.put(SHOPPING_CATALOG_STATUS_CHANGED.serverEvent, SHOPPING_CATALOG_STATUS_CHANGED);
        EVENT_MAP.put(HOSPITALITY_CATALOG_STATUS_CHANGED.serverEvent, HOSPITALITY_CATALOG_STATUS_CHANGED);
        EVENT_MAP.put(SHOPPING_ORDERING_STATUS_CHANGED.serverEvent, SHOPPING_ORDERING_STATUS_CHANGED);
        EVENT_MAP.put(HOSPITALITY_ORDERING_STATUS_CHANGED.serverEvent, HOSPITALITY_ORDERING_STATUS_CHANGED);

    }

    public static Set<String> getServerEventSet() {

        // Live key set view backed by EVENT_MAP. INVALID is never in it.
        return EVENT_MAP.keySet();
    }

    /**
     * Instantiate a ShoppingEventType with the server Shopping Event
     */
    private ShoppingEventType(final String serverEvent) {
        this.serverEvent = serverEvent;
    }

    /**
     * Returns the server event from ShoppingEventType enum
     *
     * @return The server event from the ShoppingEventType enum instance
     */
    public final String getServerEvent() {
        return serverEvent;
    }

    /**
     * Unknown or null event names give INVALID, never null.
     */
    public static ShoppingEventType getShoppingEventByServerEvent(final String userCallBackEvent) {

        final ShoppingEventType CALLBACK_EVENT = EVENT_MAP.get(userCallBackEvent);
        if (CALLBACK_EVENT != null) {
            return CALLBACK_EVENT;
        }
        return INVALID;
    }


    /**
     * Any id outside 0 to 3, including negative ones, gives INVALID.
     */
    public static ShoppingEventType getShoppingEventById(final int callBackEventId) {

        switch (callBackEventId) {
            case 0:
                return SHOPPING_CATALOG_STATUS_CHANGED;

            case 1:
                return HOSPITALITY_CATALOG_STATUS_CHANGED;

            case 2:
                return SHOPPING_ORDERING_STATUS_CHANGED;

            case 3:
                return HOSPITALITY_ORDERING_STATUS_CHANGED;

            default:
                return INVALID;
        }
    }


}
