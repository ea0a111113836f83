/*
 * Binds to the IFE service through ServiceUtil and registers for internal events and logging
 * updates under id 7. It then has the service set WARNING with a timeout of 5. The test checks
 * three things: the service announces the change as one core.logging.set event, it serves the
 * level through the dynamic logging service, and Log, once set from that level, drops the info
 * line and keeps the warning.
 */
package aero.panasonic.inflight.services.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.ifeservice.aidl.IIfeServiceApi;
import aero.panasonic.inflight.services.ifeservice.aidl.IPacInternalEventCallback;
import aero.panasonic.inflight.services.ifeservice.aidl.dynamiclogging.IDynamicLoggingService;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ife.IfeSystem;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @After
    public void restoreLevel() {
        // Log's level is static; restoring the default keeps it from reaching later tests.
        Log.setLogLevel(Log.getDefaultLogLevel());
    }

    @Test
    public void theIfeServiceServesAndAnnouncesTheLogLevelThatTheLogThenKeeps() throws Exception {
        IfeSystem ife = IfeSystem.start();
        final List<IIfeServiceApi> bound = new ArrayList<>();
        new ServiceUtil(RuntimeEnvironment.getApplication()).bindToIfeService(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound.add(IIfeServiceApi.Stub.asInterface(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 73);
        // The binder is delivered while the looper runs, so bound is read only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        IIfeServiceApi api = bound.get(0);
        final List<String> updates = new ArrayList<>();
        api.registerPacInternalEvent(7, new IPacInternalEventCallback.Stub() {
            @Override
            public void onPacInternalEventUpdate(String json) {
                updates.add(json);
            }

            @Override
            public void onConnectionReset() {
            }
        });
        // Uses the same id, 7, as the registration above.
        api.subscribeLoggingUpdateEvent(7);

        ife.ife.setLogLevel(Log.LOG_LEVEL.WARNING, 5);
        IDynamicLoggingService logging = IDynamicLoggingService.Stub.asInterface(api.requestService(InFlightServices.INTERNAL.name()));
        // getLogLevel's number indexes LOG_LEVEL.values(), so the service's numbering must match
        // the enum's order.
        Log.setLogLevel(Log.LOG_LEVEL.values()[logging.getLogLevel()]);
        // Info is below WARNING, so ShadowLog records only the warning.
        Log.i("LogTest", "below the level");
        Log.w("LogTest", "at the level");

        // WARNING travels as level "warn" with the given 5 as its timeout, in a single update.
        assertEquals(Collections.singletonList("{\"event\":\"core.logging.set\",\"data\":{\"level\":\"warn\",\"timeout\":5}}"), updates);
        assertEquals(Log.LOG_LEVEL.WARNING, Log.getLogLevel());
        assertEquals(1, ShadowLog.getLogsForTag("LogTest").size());
        assertEquals("at the level", ShadowLog.getLogsForTag("LogTest").get(0).msg);
    }
}
