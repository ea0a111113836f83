package com.solretra.gogovisionsdk.logging;

import com.solretra.gogovisionsdk.logging.internal.AspLogger;

/**
 * Used for managing logs.
 */
public class GGVLoggingService {

    private GGVLoggingService() {
    }

    /**
     * Enable debug logging.
     *
     * @param shouldEnable - true if debug logs should be shown
     */
    public static void enableDebugLogging(boolean shouldEnable) {
        // Turning debug logging off does not silence the logger. It returns to ERROR, the level
        // the logger starts with.
        AspLogger.getInstance().setVerbosityLevel(shouldEnable ? Logger.Verbosity.DEBUG: Logger.Verbosity.ERROR);
    }
}
