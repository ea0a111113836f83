package aero.panasonic.inflight.services.data.callbackmanager;

import java.util.Collections;
import java.util.Map;

/**
 * The file server's flight data events. The SDK gets flight data (PA, decompression) from the IFE
 * service, so FileServerEventManager drops these.
 */
public final class FlightDataCallbackManager {

    /** Event name to the data that the event carries. */
    public static final Map<String, String> FLIGHT_DATA_EVENTS_MAP = Collections.singletonMap("core.flightdata.data_change", "flight_data");

    private FlightDataCallbackManager() {
    }
}
