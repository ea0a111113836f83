package aero.panasonic.inflight.services.ifeservice;

import aero.panasonic.inflight.services.ifeservice.aidl.EventDetail;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;

/**
 * Passenger announcement: state 1 while the crew speaks to the cabin, 0 when it ends.
 */
public class FlightDataPAEventDetail extends EventDetail {

    public FlightDataPAEventDetail(int state) {
        super(SystemV1Events.PA, state);
    }

    public int getState() {
        return myState;
    }
}
