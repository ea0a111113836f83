/*
 * Sends a system event across a binder as two ints, the event's ordinal and its state, and on
 * arrival rebuilds it as the subclass that matches the event. A receiver can then test the type
 * and use that subclass's typed getState. Every subclass keeps its value in the same myState
 * field, with booleans stored as 1 or 0.
 */
package aero.panasonic.inflight.services.ifeservice.aidl;

import aero.panasonic.inflight.services.ifeservice.FlightDataDecompressionEventDetail;
import aero.panasonic.inflight.services.ifeservice.FlightDataPAEventDetail;
import aero.panasonic.inflight.services.ifeservice.NetworkConnectivityEventDetail;
import aero.panasonic.inflight.services.ifeservice.WeightOnWheelsEventDetail;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One system event from the IFE service: which event, and its new state as a number (a boolean
 * state is 1 or 0). The subclass for each event gives the state its own type.
 */
public class EventDetail implements Parcelable {

    /**
     * Written as an ordinal, so sender and receiver need the same order of SystemV1Events
     * constants.
     */
    public SystemV1Events myEventId;
    public int myState;

    protected EventDetail(SystemV1Events eventId, int state) {
        myEventId = eventId;
        myState = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(myEventId.ordinal());
        dest.writeInt(myState);
    }

    public static final Creator<EventDetail> CREATOR = new Creator<EventDetail>() {
        @Override
        public EventDetail createFromParcel(Parcel in) {
            // The ordinal indexes values(), so it must come from the same enum order that
            // writeToParcel used.
            SystemV1Events event = SystemV1Events.values()[in.readInt()];
            int state = in.readInt();
            switch (event) {
                case PA:
                    return new FlightDataPAEventDetail(state);
                case DECOMPRESSION:
                    // Any nonzero state becomes true and is stored again as 1. For example, a
                    // decompression state of 5 arrives as a detail whose myState is 1, so values
                    // other than 0 and 1 are not kept.
                    return new FlightDataDecompressionEventDetail(state != 0);
                case LOCAL_NETWORK_AVAILABILITY:
                    return new NetworkConnectivityEventDetail(state != 0);
                case WEIGHT_ON_WHEELS:
                    return new WeightOnWheelsEventDetail(state != 0);
                default:
                    // Events without a subclass keep their raw int in the base class, whose
                    // protected constructor CREATOR can call because CREATOR is nested in it.
                    return new EventDetail(event, state);
            }
        }

        @Override
        public EventDetail[] newArray(int size) {
            return new EventDetail[size];
        }
    };
}
