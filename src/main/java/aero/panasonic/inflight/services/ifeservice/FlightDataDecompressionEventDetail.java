/*
 * Carries the decompression event with its boolean stored as 1 or 0 in the shared state, and reads
 * any nonzero state back as true.
 */
package aero.panasonic.inflight.services.ifeservice;

import aero.panasonic.inflight.services.ifeservice.aidl.EventDetail;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;

/**
 * Decompression: true while the cabin has lost pressure.
 */
public class FlightDataDecompressionEventDetail extends EventDetail {

    public FlightDataDecompressionEventDetail(boolean state) {
        super(SystemV1Events.DECOMPRESSION, state ? 1 : 0);
    }

    public boolean getState() {
        return myState != 0;
    }
}
