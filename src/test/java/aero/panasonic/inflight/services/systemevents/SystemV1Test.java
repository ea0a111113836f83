/*
 * Follows events from the IFE service to app code. SystemV1.initService hands a service back
 * through its callback, and subscribe picks which events that service passes on. Each event
 * arrives as a local broadcast carrying the service instance id, the event name and a bundle with
 * its state. The receiver flattens each broadcast into "id NAME=state" text, so the whole sequence
 * is compared in one assertion.
 */
package aero.panasonic.inflight.services.systemevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightIntentActions;
import aero.panasonic.inflight.services.InFlightIntentExtras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.ife.IfeService;
import server.ife.IfeSystem;

@RunWith(RobolectricTestRunner.class)
public class SystemV1Test {

    @Test
    public void subscribersReceiveEachEventTheIfeServiceSendsUntilTheyUnsubscribe() {
        IfeService ife = IfeSystem.start().ife;
        Context context = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        // The receiver is registered before any event is sent, on the same application context
        // that initService gets.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getStringExtra(InFlightIntentExtras.SERVICE_INSTANCE_ID.getKeyName()) + " "
                        + intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName()) + "="
                        + intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName()).getInt(InFlightIntentExtras.STATE.getKeyName()));
            }
        }, new IntentFilter(InFlightIntentActions.ACTION_SYSTEM_EVENT.getIntentAction()));
        final List<SystemV1> services = new ArrayList<>();
        // "skin-1" comes back as the instance id on every broadcast.
        SystemV1.initService(context, "skin-1", new IInFlightCallback() {
            @Override
            public void onInitServiceComplete(Object service, String serviceName) {
                assertEquals("SystemV1", serviceName);
                services.add((SystemV1) service);
            }

            @Override
            public void onInitServiceFailed(String serviceName, InFlight.Error error) {
                fail(serviceName + " " + error);
            }
        }, null);
        // Runs the main looper before the service is read, so a callback delivered through it has
        // arrived.
        shadowOf(Looper.getMainLooper()).idle();

        SystemV1 system = services.get(0);
        system.subscribe(new ArrayList<>(Arrays.asList(SystemV1Events.PA, SystemV1Events.DECOMPRESSION,
                SystemV1Events.LOCAL_NETWORK_AVAILABILITY, SystemV1Events.WEIGHT_ON_WHEELS)));
        // The four subscribed events fire once each, and true and false arrive as state 1 and 0.
        // PA is then dropped, so of the last two changes only weight on wheels is delivered.
        ife.setPa(1);
        ife.setDecompression(true);
        ife.setLocalNetworkAvailable(false);
        ife.setWeightOnWheels(false);
        system.unSubscribe(new ArrayList<>(Collections.singletonList(SystemV1Events.PA)));
        ife.setPa(0);
        ife.setWeightOnWheels(true);
        // Received broadcasts are checked only after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("skin-1 PA=1", "skin-1 DECOMPRESSION=1", "skin-1 LOCAL_NETWORK_AVAILABILITY=0",
                "skin-1 WEIGHT_ON_WHEELS=0", "skin-1 WEIGHT_ON_WHEELS=1"), received);
    }
}
