package aero.panasonic.inflight.services.ifeservice;

import aero.panasonic.inflight.services.ifeservice.aidl.EventDetail;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;

/**
 * Weight on wheels: true while the aircraft is on the ground.
 */
public class WeightOnWheelsEventDetail extends EventDetail {

    public WeightOnWheelsEventDetail(boolean state) {
        super(SystemV1Events.WEIGHT_ON_WHEELS, state ? 1 : 0);
    }

    public boolean getState() {
        return myState != 0;
    }
}
