/*
 * Checks the log level handling of PacInternalEventHelper and the output of CommandExecutor. Tests
 * change the global Log level, so the After method resets it to the default.
 */
package aero.panasonic.inflight.services.log;

import static org.junit.Assert.assertEquals;

import aero.panasonic.inflight.services.utils.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacInternalEventHelperTest {

    @After
    public void restoreLevel() {
        Log.setLogLevel(Log.getDefaultLogLevel());
    }

    @Test
    public void theLoggingEventSetsTheLevelCriticalKeepsItAndAnUnknownOneRestoresTheDefault() {
        // Trace: trace maps to VERBOSE, and critical leaves the level as it was (still VERBOSE).
        // Then warn maps to WARNING, and an unrecognised name such as loud restores the default.
        // The later calls carry only the data object, and the level still changes.
        PacInternalEventHelper.handleLoggingSet("{\"event\":\"core.logging.set\",\"data\":{\"level\":\"trace\",\"timeout\":0}}");
        assertEquals(Log.LOG_LEVEL.VERBOSE, Log.getLogLevel());
        PacInternalEventHelper.handleLoggingSet("{\"data\":{\"level\":\"critical\"}}");
        assertEquals(Log.LOG_LEVEL.VERBOSE, Log.getLogLevel());
        PacInternalEventHelper.handleLoggingSet("{\"data\":{\"level\":\"warn\"}}");
        assertEquals(Log.LOG_LEVEL.WARNING, Log.getLogLevel());
        PacInternalEventHelper.handleLoggingSet("{\"data\":{\"level\":\"loud\"}}");
        assertEquals(Log.getDefaultLogLevel(), Log.getLogLevel());
    }

    @Test
    public void aLevelSetDirectlyIsTheCurrentLevel() {
        PacInternalEventHelper.setCurrentLogLevel(Log.LOG_LEVEL.ERROR);
        assertEquals(Log.LOG_LEVEL.ERROR, PacInternalEventHelper.getCurrentLogLevel());
    }

    @Test
    public void theCommandExecutorReturnsTheCommandsOutput() {
        CommandExecutor executor = new CommandExecutor();
        executor.setCommandLine("echo one two");
        // The command's standard output comes back whole, including the trailing newline. This
        // needs an echo command on the machine that runs the test.
        assertEquals("one two\n", executor.execute());
    }
}
