package aero.panasonic.inflight.services.log;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Log.LOG_LEVEL;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a logging level from a JSON event and can schedule a revert to the default level after a
 * number of minutes.
 */
public class PacInternalEventHelper {
    private final static String TAG = PacInternalEventHelper.class.getSimpleName();

    // current log level
    private static LOG_LEVEL currentLogLevel = Log.getLogLevel();

    // timer for configurable duration - default 0 until set
    private static Timer timer;
    private static long timeout = 0L;

    // Handle logging set event
    public static void handleLoggingSet(String data) {
        // data must be non-null; it is dereferenced here, outside the try block.
        Log.v(TAG, String.format(Locale.US, "PacInternalEventHelper.handleLoggingSet() %s", data.toString()));

        // handler on the main thread
        final Handler handler = new Handler(Looper.getMainLooper());

        try {
            JSONObject json = new JSONObject(data);
            // The event must carry a "data" object. If it is absent, payload is null and the next
            // line throws NullPointerException, which the JSONException handler does not catch.
            JSONObject payload = json.optJSONObject("data");

            LOG_LEVEL lastLevel, requestedLevel;
            String payLoadLevel;
            payLoadLevel = payload.optString("level", Log.getDefaultLogLevel().name());

            // current level
            lastLevel = Log.getLogLevel();
            requestedLevel = lastLevel; // kept as is for "critical"

            // optional override of timeout
            timeout = payload.optLong("timeout", 0) * 60 * 1000;

            // extract new level
            if ("critical".equalsIgnoreCase(payLoadLevel)) {
                requestedLevel = lastLevel;
            } else if ("error".equalsIgnoreCase(payLoadLevel)) {
                requestedLevel = Log.LOG_LEVEL.ERROR;
            } else if ("warn".equalsIgnoreCase(payLoadLevel)) {
                requestedLevel = Log.LOG_LEVEL.WARNING;
            } else if ("info".equalsIgnoreCase(payLoadLevel)) {
                requestedLevel = Log.LOG_LEVEL.INFO;
            } else if ("debug".equalsIgnoreCase(payLoadLevel)) {
                requestedLevel = Log.LOG_LEVEL.DEBUG;
            } else if ("trace".equalsIgnoreCase(payLoadLevel)) {
                requestedLevel = Log.LOG_LEVEL.VERBOSE;
            } else {
                requestedLevel = Log.getDefaultLogLevel();
            }

            // Update local current log level
            currentLogLevel = requestedLevel;

            // Set globally
            Log.setLogLevel(requestedLevel);

            // Put finals into local variables
            final LOG_LEVEL finalLevel = requestedLevel;

            // Post to the main handler
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalLevel != LOG_LEVEL.VERBOSE) {
                        LOG_LEVEL level = LOG_LEVEL.DEBUG;
                    }
                }
            });

            // stop existing timer if any on timeout change
            if (timer != null) {
                // Only one revert may be pending. Each new event cancels the old countdown and
                // starts a fresh one.
                timer.cancel();
                timer = null;
            }

            // Start timer on timeout value - where 0 = never
            if (timeout > 0) {
                // A Timer runs its task on its own background thread, not on the main looper.
                timer = new Timer();

                TimerTask logTimeOutTask = new TimerTask() {
                    @Override
                    public void run() {
                        // reset to default level
                        Log.setLogLevel(Log.getDefaultLogLevel());
                        timer = null; // will only reset again from above, so clear
                    }
                };
                timer.schedule(logTimeOutTask, timeout);
            }
        } catch (JSONException e) {
            // Only the parse on the first line can throw JSONException. In that case neither the
            // level nor the timer changes.
            Log.exception(e);
        }
    }

    /**
     * @return current log level
     */
    public static LOG_LEVEL getCurrentLogLevel() {
        return currentLogLevel;
    }

    /**
     * Set the current log level
     * @param requestedLevel of type log level
     */
    public static void setCurrentLogLevel(LOG_LEVEL requestedLevel) {
        // requestedLevel must be non-null. It is dereferenced before the try block.
        Log.v(TAG, String.format(Locale.US, "PacInternalEventHelper.setCurrentLogLevel() %s", requestedLevel.name()));

        // handler on the main thread
        final Handler handler = new Handler(Looper.getMainLooper());

        try {
            // Update local current log level
            currentLogLevel = requestedLevel;

            // Set globally
            Log.setLogLevel(requestedLevel);

            // Put finals into local variables
            final LOG_LEVEL finalLevel = requestedLevel;

            // Post to the main handler
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalLevel != LOG_LEVEL.VERBOSE) {
                        LOG_LEVEL level = LOG_LEVEL.DEBUG;
                    }
                }
            });

            // stop existing timer if any on timeout change
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // Start timer on timeout value - where 0 = never
            if (timeout > 0) {
                timer = new Timer();

                TimerTask logTimeOutTask = new TimerTask() {
                    @Override
                    public void run() {
                        // reset to default level
                        Log.setLogLevel(Log.getDefaultLogLevel());
                        timer = null;
                    }
                };
                timer.schedule(logTimeOutTask, timeout);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }
}
