/*
 * Checks that the portal takes the IFE service's log level when it starts and again when the level
 * changes. It also checks that PA and weight-on-wheels events go to the page as
 * window.InFlight.dispatchEvent scripts with JSON data.
 */
package aero.panasonic.inflight.services.shellapp;

import static org.junit.Assert.assertEquals;

import aero.panasonic.inflight.services.utils.Log;

import com.brasalix.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ife.IfeSystem;

/**
 * The portal's hold on the aircraft's IFE service: the crew's log level, at once and as it changes,
 * and the system events, which go on to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class IfeServiceManagerTest {

    @After
    public void defaultLogLevel() {
        // Log's level is static, so it goes back to the default after each test.
        Log.setLogLevel(Log.getDefaultLogLevel());
    }

    @Test
    public void thePortalTakesTheCrewsLogLevelAndPassesTheCabinsEventsToThePage() throws Exception {
        // The level is set before the seat is built, so the first check covers the value read at
        // startup and the later change covers updates.
        IfeSystem.start().ife.setLogLevel(Log.LOG_LEVEL.DEBUG, 0);
        PortalSeat seat = new PortalSeat();
        assertEquals(Log.LOG_LEVEL.DEBUG, Log.getLogLevel());

        seat.ife.setLogLevel(Log.LOG_LEVEL.ERROR, 0);
        Phone.idle();
        assertEquals(Log.LOG_LEVEL.ERROR, Log.getLogLevel());

        seat.ife.setPa(1);
        Phone.idle();
        // The event's JSON is escaped inside a JavaScript string, and a PA state of 1 arrives as
        // true.
        assertEquals("javascript:window.InFlight.dispatchEvent(\"inflight.app.pa_state\", "
                + "\"{\\\"type\\\":\\\"inflight.app.pa_state\\\",\\\"data\\\":{\\\"paState\\\":true}}\");", seat.lastScript());
        seat.ife.setWeightOnWheels(true);
        Phone.idle();
        assertEquals("javascript:window.InFlight.dispatchEvent(\"inflight.app.weight_on_wheels\", "
                + "\"{\\\"type\\\":\\\"inflight.app.weight_on_wheels\\\",\\\"data\\\":{\\\"weightOnWheelsState\\\":true}}\");", seat.lastScript());
    }
}
