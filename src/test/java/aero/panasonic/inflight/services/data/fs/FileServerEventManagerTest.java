/*
 * Checks that the file server event manager takes events sent by the test FileServer over TCP
 * (send) and UDP (sendDatagram), and hands each to the listener of its kind. The TCP event is
 * core.logging.set, which the listener passes to PacInternalEventHelper, so the global log level
 * changes as a side effect. The After method puts the default level back so DEBUG does not leak
 * into other tests.
 */
package aero.panasonic.inflight.services.data.fs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import aero.panasonic.inflight.services.log.PacInternalEventHelper;
import aero.panasonic.inflight.services.utils.Log;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.fs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class FileServerEventManagerTest {

    @After
    public void restoreLevel() {
        Log.setLogLevel(Log.getDefaultLogLevel());
    }

    @Test
    public void eventsOverTcpAndUdpReachTheListenerOfTheirKind() throws Exception {
        FileServer server = FileServer.start();
        FileServerEventManager manager = new FileServerEventManager(RuntimeEnvironment.getApplication());
        final List<String> received = new ArrayList<>();
        manager.setPacInternalListener(event -> {
            received.add(event.getEventName());
            PacInternalEventHelper.handleLoggingSet(event.getJson());
        });
        manager.setExConnectListener(event -> received.add(event.getEventName()));
        manager.setSystemEventListener(event -> received.add(event.getEventName()));
        // Drains the main looper before sending, so anything the manager posted while starting has
        // already run.
        shadowOf(Looper.getMainLooper()).idle();

        server.send("{\"event\":\"core.logging.set\",\"data\":{\"level\":\"debug\",\"timeout\":0}}");
        server.sendDatagram("{\"event\":\"core.exconnect.global_conn_enabled_change\",\"data\":{\"enabled\":true}}");
        // Polls at most 500 times with a 10 ms sleep, about 5 seconds, until both events arrive.
        // Each round idles the looper so callbacks posted there can run.
        for (int i = 0; i < 500 && received.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        manager.stop();

        // The two transports race, so arrival order is not fixed; sorting makes the expected
        // string independent of it.
        received.sort(null);
        assertEquals("[core.exconnect.global_conn_enabled_change, core.logging.set]", received.toString());
        assertEquals(Log.LOG_LEVEL.DEBUG, Log.getLogLevel());
    }
}
