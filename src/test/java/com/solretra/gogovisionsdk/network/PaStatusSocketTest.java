/*
 * Tests that the PA status socket carries the server's PA on and off changes to the SDK's PA
 * listeners, sends a log entry for each change to the log service, and reconnects after the server
 * drops it. Each test first calls connect(), which attaches one connection listener and one
 * override listener. Both listeners write into the shared events list, so the assertions can check
 * the order of the calls. The socket's connection and PA state belong to the whole process, so the
 * @After method turns the PA off and detaches the listeners before the next test runs. Reconnect
 * delays pass only when the test moves the main looper's clock with idleFor.
 */
package com.solretra.gogovisionsdk.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasalix.Phone;
import com.solretra.gogovisionsdk.Onboard;
import com.solretra.gogovisionsdk.events.GGVEventFactory;
import com.solretra.gogovisionsdk.events.GGVPAEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.gogo.GogoServer;

@RunWith(RobolectricTestRunner.class)
public class PaStatusSocketTest {

    /**
     * Each listener call is recorded here as text in the order it arrives, for example "connected
     * true" and then "PA on".
     */
    private final List<String> events = new ArrayList<>();
    private final GGVPAEvent pa = GGVEventFactory.createRequest();
    private final GGVPAEvent.PAConnectionListener connection = connected -> events.add("connected " + connected);
    private final GGVPAEvent.OnPAOverrideUpdate override = new GGVPAEvent.OnPAOverrideUpdate() {
        @Override
        public void onPAOverrideOn() {
            events.add("PA on");
        }

        @Override
        public void onPAOverrideOff() {
            events.add("PA off");
        }
    };

    /**
     * Listens to the PA status and connects, as the player does when it is created, once the
     * connection that an earlier test's player left open is closed.
     */
    private GogoServer connect() throws Exception {
        PaStatusSocket.getInstance().disconnect();
        Onboard.until(() -> !ReflectionHelpers.<Boolean>getField(PaStatusSocket.getInstance(), "connected"));
        GogoServer server = Onboard.server();
        // The listeners are added before connect(), so the connection callback is recorded and the
        // wait below can see "connected true".
        pa.addPAConnectionListener(connection);
        pa.addPAOverrideListener(override);
        PaStatusSocket.getInstance().connect();
        Onboard.until(() -> events.contains("connected true"));
        return server;
    }

    /** The PA state is the SDK's for the whole process: the next test begins with the PA off. */
    @After
    public void disconnect() throws Exception {
        // The wait for PA_OFF on the static state makes sure the next test's "PA on" comes from
        // its own setPa(true) and not from this one.
        GogoServer.start().setPa(false);
        Onboard.until(() -> PaStatusSocket.getState() == GGVPAEvent.GGVPAState.PA_OFF);
        PaStatusSocket.getInstance().disconnect();
        pa.removePAConnectionListener(connection);
        pa.removePAOverrideListener(override);
    }

    @Test
    public void paOnAndOffReachTheListenersAndTheLogService() throws Exception {
        GogoServer server = connect();
        server.setPa(true);
        Onboard.until(() -> events.contains("PA on"));
        // The state is read between the two changes, so the test can check that getLastPAState
        // reported PA_ON while the PA was on.
        GGVPAEvent.GGVPAState during = pa.getLastPAState();
        server.setPa(false);
        // The log entries reach the server apart from the listener calls, so the test waits for
        // both entries and the off event together.
        Onboard.until(() -> events.contains("PA off") && server.logs().size() == 2);

        assertEquals("[connected true, PA on, PA off]", events.toString());
        assertEquals(GGVPAEvent.GGVPAState.PA_ON, during);
        assertEquals(GGVPAEvent.GGVPAState.PA_OFF, pa.getLastPAState());
        List<String> logs = new ArrayList<>();
        for (JSONObject log : server.logs()) {
            // Each run of digits becomes n, so a timing-dependent duration cannot fail the check:
            // "PA Off, duration: 1234" reads "PA Off, duration: n".
            logs.add(log.getJSONObject("message").getString("description").replaceAll("[0-9]+", "n"));
        }
        assertEquals("[PA On., PA Off, duration: n]", logs.toString());
    }

    @Test
    public void aDroppedSocketReconnectsTenSecondsLater() throws Exception {
        GogoServer server = connect();
        server.dropPaClients();
        Onboard.until(() -> events.contains("connected false"));
        // The dropped socket reports its error and its close one after the other, in real time,
        // before the device clock is moved on.
        Phone.idle(300);
        // After 9 seconds of looper time the last event must still be the drop, which shows that
        // no reconnect happens before 10 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Phone.idle(300);
        String nineSecondsOn = events.get(events.size() - 1);
        // One more second reaches 10 seconds, and the reconnect falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Index 0 holds the first connection's "connected true", so a later index means the socket
        // has reconnected.
        Onboard.until(() -> events.lastIndexOf("connected true") > 0);
        server.setPa(true);
        Onboard.until(() -> events.contains("PA on"));

        assertEquals("connected false", nineSecondsOn);
        // The reconnect comes just before "PA on", which shows that the new socket delivers PA
        // status.
        assertEquals("connected true", events.get(events.size() - 2));
        assertEquals("PA on", events.get(events.size() - 1));
    }
}
