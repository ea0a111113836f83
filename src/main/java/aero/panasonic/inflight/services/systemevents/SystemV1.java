/*
 * Subscribes an app to the aircraft's system events at the IFE service and sends each event on as
 * a local broadcast. initService binds the service. Until it is bound, subscribe and unSubscribe
 * only change the set of subscribed events. On each connection the whole set is sent again, so a
 * caller may subscribe before or after binding. The service calls eventCallback with batches of
 * events, and each event becomes one ACTION_SYSTEM_EVENT broadcast. A disconnect clears service,
 * and from then on calls only update the set until the next connection.
 */
package aero.panasonic.inflight.services.systemevents;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightIntentActions;
import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.ifeservice.aidl.EventDetail;
import aero.panasonic.inflight.services.ifeservice.aidl.IIfeServiceApi;
import aero.panasonic.inflight.services.ifeservice.aidl.ISystemEventCallback;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The aircraft's system events for an app: it subscribes to them at the IFE service, and each
 * event that the service sends goes out as a local broadcast ACTION_SYSTEM_EVENT with the event's
 * name, this instance's id and a data bundle whose STATE is the event's state (a boolean state as
 * 1 or 0).
 */
public class SystemV1 {

    private static final String TAG = SystemV1.class.getSimpleName();

    private final Context context;
    private final String instanceId;
    /**
     * Keeps insertion order and holds no duplicates: this set is what gets resent on connection,
     * each event once, in the order it was first subscribed.
     */
    private final Set<SystemV1Events> subscribed = new LinkedHashSet<>();
    private IIfeServiceApi service;

    /**
     * One callback object serves the instance's whole life, so subscribe and unsubscribe both hand
     * the service the same binder.
     */
    private final ISystemEventCallback.Stub eventCallback = new ISystemEventCallback.Stub() {
        @Override
        public void onSystemEvent(List<EventDetail> events) {
            // Each event in the batch becomes its own broadcast, in the order received; an empty
            // list sends nothing.
            for (EventDetail event : events) {
                Bundle data = new Bundle();
                data.putInt(InFlightIntentExtras.STATE.getKeyName(), event.myState);
                Intent intent = new Intent(InFlightIntentActions.ACTION_SYSTEM_EVENT.getIntentAction());
                intent.putExtra(InFlightIntentExtras.EVENT_NAME.getKeyName(), SystemV1Events.getSystemV1EventName(event.myEventId));
                intent.putExtra(InFlightIntentExtras.SERVICE_INSTANCE_ID.getKeyName(), instanceId);
                intent.putExtra(InFlightIntentExtras.EVENT_DATA.getKeyName(), data);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

        @Override
        public void onSubscribeDone() {
            Log.v(TAG, "Subscribed " + instanceId);
        }

        @Override
        public void onUnsubscribeDone() {
            Log.v(TAG, "Unsubscribed " + instanceId);
        }

        @Override
        public void onDecompressionStatusChanged(boolean status) {
        }

        @Override
        public void onPaStatusChanged(int status) {
        }
    };

    private SystemV1(Context context, String instanceId) {
        // Kept as the application context because the instance binds the service and sends every
        // broadcast after initService has returned.
        this.context = context.getApplicationContext();
        this.instanceId = instanceId;
    }

    /**
     * Binds the IFE service; the callback gets the SystemV1 once it is bound, under the name
     * "SystemV1". The id comes back in every event broadcast of this instance.
     */
    public static void initService(Context context, final String instanceId, final IInFlightCallback callback, InFlight inFlight) {
        final String serviceName = InFlightServices.SYSTEM_V1_SERVICE.getServiceName();
        // Without an InFlight from the caller, a new one does the compatibility check.
        if (inFlight == null) {
            inFlight = new InFlight();
        }
        // When the check fails, nothing is bound and no SystemV1 is made.
        if (!inFlight.checkCompatibility(context, serviceName, InFlight.getSDKVersion(), callback)) {
            return;
        }
        final SystemV1 systemV1 = new SystemV1(context, instanceId);
        boolean binding = new ServiceUtil(systemV1.context).bindToIfeService(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                systemV1.service = IIfeServiceApi.Stub.asInterface(binder);
                // Events subscribed before the binding, or before a reconnection, reach the
                // service here; onInitServiceComplete below runs on each connection, not only the
                // first.
                systemV1.send(new ArrayList<>(systemV1.subscribed), true);
                if (callback != null) {
                    callback.onInitServiceComplete(systemV1, serviceName);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                systemV1.service = null;
            }
        }, Context.BIND_AUTO_CREATE);
        // Only a refused bind is reported here; a binding that succeeds and later drops goes to
        // onServiceDisconnected instead.
        if (!binding && callback != null) {
            callback.onInitServiceFailed(serviceName, InFlight.Error.ERROR_SERVICE_UNAVAILABLE);
        }
    }

    public void subscribe(ArrayList<SystemV1Events> events) {
        // The set is updated even while unbound, so the subscription is sent when the service next
        // connects.
        subscribed.addAll(events);
        send(events, true);
    }

    public void unSubscribe(ArrayList<SystemV1Events> events) {
        // Removing while unbound is only recorded: nothing is sent, and the events are left out of
        // the next resend.
        subscribed.removeAll(events);
        send(events, false);
    }

    private void send(List<SystemV1Events> events, boolean subscribe) {
        // Unbound or nothing to send: return quietly, because the set already holds what the
        // caller asked for.
        if (service == null || events.isEmpty()) {
            return;
        }
        // The service takes events as enum ordinals, so reordering SystemV1Events changes what it
        // receives; PA and WEIGHT_ON_WHEELS, for example, go out as 1 and 3.
        List<Integer> ordinals = new ArrayList<>();
        for (SystemV1Events event : events) {
            ordinals.add(event.ordinal());
        }
        try {
            if (subscribe) {
                // hashCode() identifies this instance to the service and is the same value for
                // both subscribe and unsubscribe.
                service.subscribe(ordinals, hashCode(), eventCallback);
            } else {
                service.unsubscribe(ordinals, hashCode(), eventCallback);
            }
        } catch (RemoteException e) {
            // A remote failure is only logged; the set keeps the change, and the next connection
            // resends the set.
            Log.exception(e);
        }
    }
}
