package aero.panasonic.inflight.services.utils;

/**
 * The SDK's log onto android.util.Log, with a level that the IFE service can change at run time:
 * a message below the current level is dropped.
 */
public final class Log {

    /** In rising order; the IFE service sends a level as its ordinal. */
    public enum LOG_LEVEL {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }

    private static final String TAG = "InFlight";

    private static volatile LOG_LEVEL logLevel = getDefaultLogLevel();

    private Log() {
    }

    public static LOG_LEVEL getDefaultLogLevel() {
        return LOG_LEVEL.INFO;
    }

    public static LOG_LEVEL getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(LOG_LEVEL level) {
        logLevel = level;
    }

    /** The portal reports its version once it has loaded; it goes into the log. */
    public static void setPortalVersion(String version) {
        android.util.Log.i(TAG, "Portal version: " + version);
    }

    private static boolean logs(LOG_LEVEL level) {
        return level.compareTo(logLevel) >= 0;
    }

    public static void v(String tag, String message) {
        if (logs(LOG_LEVEL.VERBOSE)) {
            android.util.Log.v(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message) {
        if (logs(LOG_LEVEL.DEBUG)) {
            android.util.Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (logs(LOG_LEVEL.INFO)) {
            android.util.Log.i(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (logs(LOG_LEVEL.WARNING)) {
            android.util.Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (logs(LOG_LEVEL.ERROR)) {
            android.util.Log.e(tag, String.valueOf(message));
        }
    }

    public static void exception(Throwable throwable) {
        if (logs(LOG_LEVEL.ERROR)) {
            android.util.Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }
}
