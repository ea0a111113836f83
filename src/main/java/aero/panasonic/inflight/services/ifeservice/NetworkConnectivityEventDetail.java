package aero.panasonic.inflight.services.ifeservice;

import aero.panasonic.inflight.services.ifeservice.aidl.EventDetail;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;

/**
 * Local network availability: true while the aircraft's network can be reached.
 */
public class NetworkConnectivityEventDetail extends EventDetail {

    public NetworkConnectivityEventDetail(boolean state) {
        super(SystemV1Events.LOCAL_NETWORK_AVAILABILITY, state ? 1 : 0);
    }

    public boolean getState() {
        return myState != 0;
    }
}
