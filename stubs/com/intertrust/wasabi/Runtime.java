package com.intertrust.wasabi;

import java.io.File;

/**
 * Stand-in for Intertrust Wasabi's Runtime (Marlin DRM), in Java: it keeps its state in the data
 * directory it is initialised with.
 */
public final class Runtime {

    public enum Property {
        TLS_VERSION_MINOR_LOW,
        TLS_VERSION_MINOR_HIGH
    }

    private static File dataDir;

    private Runtime() {
    }

    public static void initialize(String dataDirectory) throws ErrorCodeException {
        File dir = new File(dataDirectory);
        if (!dir.isDirectory()) {
            throw new ErrorCodeException("No data directory " + dataDirectory);
        }
        dataDir = dir;
    }

    /** The TLS versions the runtime's own connections accept; it makes none. */
    public static void setProperty(Property property, Object value) throws ErrorCodeException {
        dataDir();
    }

    /** The directory of the runtime's state; throws before initialize. */
    public static File dataDir() throws ErrorCodeException {
        if (dataDir == null) {
            throw new ErrorCodeException("Runtime not initialized");
        }
        return dataDir;
    }
}
