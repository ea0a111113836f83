/*
 * Logs SDK events in three ways: logcat output filtered by a verbosity threshold, an in-memory
 * list of recent entries kept newest first, and JSON reports posted to a remote log service.
 * sendLog builds a payload with sdk, app, device and message sections, URL-encodes it into a form
 * body and posts it through HttpClient, and the callback reports the outcome to logcat. Accounting
 * logs and server reachability checks turn their results back into sendLog calls, so each of them
 * ends in a remote log message. setContext must run before anything reads package info, and
 * setMacAddress fills the device MAC sent in later payloads.
 */
package com.solretra.gogovisionsdk.logging.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.constants.InfoCode;
import com.solretra.gogovisionsdk.logging.LogEntry;
import com.solretra.gogovisionsdk.logging.Logger;
import com.solretra.gogovisionsdk.network.internal.HttpClient;
import com.solretra.gogovisionsdk.player.MoviePlayerItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logger that keeps recent entries in memory and sends log messages to a remote server.
 */
public final class AspLogger implements Logger {

    /**
     * Read by getUserAgent and buildLogPayload for the package name and version.
     */
    @SuppressLint("StaticFieldLeak")
    // Keep the reference to the app context only to avoid leaks.
    private static Context appContext;
    private static final String logFormat = "%s, v1.7.1.000, " + "id:%s, Model:" + Build.MODEL
            + ", OS-ver:" + Build.VERSION.RELEASE + ", " + "Message Code: %s, AppData: %s, Description: %s";
    /**
     * Latches after the first non-null context, so that later setContext calls are ignored.
     */
    private static boolean contextSet = false;
    private static AspLogger instance;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    private final HttpClient httpClient;
    private final int capacity = 1000;
    /**
     * Recent entries with the newest at index 0; addEntry keeps the list at most maxEntries long.
     */
    private final List<LogEntry> entries = new ArrayList<>();
    /**
     * Stays "NA" until setMacAddress reads a value; it is sent as device.mac in every payload
     * built afterwards.
     */
    private String macAddress = "NA";
    private int maxEntries = 1000;
    /**
     * Threshold checked by logVerbose and the level methods; it starts at ERROR.
     */
    private Logger.Verbosity verbosity = Logger.Verbosity.ERROR;

    /**
     * Returns an instance of the ASP logger.
     *
     * @return the logger instance
     */
    public static synchronized AspLogger getInstance() {
        // The singleton is created lazily on the first call; synchronized keeps concurrent first
        // calls from creating two instances.
        if (instance == null) {
            instance = new AspLogger(new HttpClient());
        }
        return instance;
    }

    /**
     * Sets application context for reading package info.
     *
     * @param context Preferably the application context
     */
    public static void setContext(Context context) {
        // The stored context is converted to the application context.
        if ((context != null) && !contextSet) {
            appContext = context.getApplicationContext();
            contextSet = true;
        }
    }

    /**
     * Returns user agent for network requests.
     *
     * @return user agent as a string
     */
    public static String getUserAgent() {
        String appName = "NA";
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            // A package "app.pkg" with version "2.0" gives "app.pkg-2.0"; if the lookup throws,
            // the name stays "NA".
            appName = packageInfo.packageName + '-' + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return String.format("Android-Example Media SDK (%s)", appName);
    }

    /**
     * Reads the MAC address from URL-encoded JSON data.
     *
     * @param data server response
     */
    public final void setMacAddress(String data) {
        // Null input leaves the current address unchanged. Otherwise the data is URL-decoded,
        // parsed as a JSON object, and its macAddress string is taken; a decoding error or JSON
        // error, including a missing key, also keeps the previous value.
        if (data != null) {
            try {
                String decodedData = URLDecoder.decode(data, "UTF-8");
                JSONObject json = new JSONObject(decodedData);
                macAddress = json.getString("macAddress");
            } catch (UnsupportedEncodingException e) {
            } catch (final JSONException e1) {
                return;
            }
        }
    }

    /**
     * Send log entry to the remote log service.
     *
     * @param logLevel    - the Log Level
     * @param mainCode    - the main code of the Message
     * @param detailCode  - the detailCode of the Message
     * @param appData     - the PlayerItem
     * @param description - the Log Description
     * @param qos         - Quality of Service data in JSON format
     */
    public final void sendLog(String logLevel, int mainCode, int detailCode, String appData, String description,
                       JSONObject qos) {

        // The code is "43" followed by mainCode padded to 2 digits and detailCode padded to 4. For
        // example, 5 and 12 give "43050012". Wider values are not cut, so 123 and 1 give
        // "431230001" and the field boundaries shift. ASCII digits are always used.
        final String code = String.format(Locale.US, "43%02d%04d", mainCode, detailCode);
        final String payload = buildLogPayload(logLevel, code, appData, description, qos);
        // This is a form-style body: the destination, type and level fields, with the URL-encoded
        // JSON payload as msg.
        String encodedPayload = payload;
        // If UTF-8 encoding throws, the JSON payload is sent as msg without encoding.
        try {
            encodedPayload = URLEncoder.encode(payload, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // logLevel is inserted into the body as given, without URL encoding.
        final String requestData = String.format("destination=logService&type=player&level=%s&msg=%s", logLevel, encodedPayload);
        try {
            // The result is reported only to logcat through this callback; nothing is retried or
            // added to entries.
            HttpClient.send(new URL("http://logs.example/asp/api/log"), requestData, "POST", null,
                    new HttpClient.ResponseCallback() {
                        @Override
                        public void onResponse(Boolean success, Integer status, String data) {
                            // When the send fails, the response body is parsed as JSON and an
                            // ErrorResponse field, if present, is logged as an error; a body that
                            // is not JSON ends in the processing-error message.
                            if (!success) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    if (json.has("ErrorResponse")) {
                                        Log.e("GGVLogger", "Error sending data to ASP DefaultLogger: " +
                                                json.getString("ErrorResponse"));
                                    } else {
                                        Log.d("GGVLogger", "ASP log sent successfully: " +
                                                json.toString());
                                    }
                                } catch (Exception e) {
                                    Log.e("GGVLogger", "Error processing JSON error response: " +
                                            e.getLocalizedMessage());
                                }
                            } else {
                                // When the send succeeds, the payload goes to logcat at the
                                // Android level that logLevel names; any value other than INFO,
                                // WARN or ERROR logs at debug level.
                                switch (logLevel) {
                                    case "INFO":
                                        Log.i("GGVLogger", "Sent ASP log message:" + payload);
                                        break;
                                    case "WARN":
                                        Log.w("GGVLogger", "Sent ASP log message:" + payload);
                                        break;
                                    case "ERROR":
                                        Log.e("GGVLogger", "Sent ASP log message:" + payload);
                                        break;
                                    default:
                                        Log.d("GGVLogger", "Sent ASP log message:" + payload);
                                        break;
                                }
                            }
                        }
                    });
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        }
    }

    /**
     * Send log entry to the remote log service without QoS data.
     *
     * @param logLevel    - the Log Level
     * @param mainCode    - the main code of the Message
     * @param detailCode  - the detailCode of the Message
     * @param appData     - the PlayerItem
     * @param description - the Log Description
     */
    public final void sendLogWithoutQos(String logLevel, int mainCode, int detailCode, String appData, String description) {
        // With a null qos, getMessageData leaves the qos field out of the message.
        sendLog(logLevel, mainCode, detailCode, appData, description, null);
    }

    /**
     * Used to send accounting-grade logs in JSON format directly the accounting server.
     *
     * @param data - the PlayerItem as a JSON string
     * @param url  - the accounting server URL
     */
    public final void sendAccountingLog(final String data, String url) {
        // The data is posted as JSON, and the result is itself sent to the log service with detail
        // code 0 and the same data as appData. Success gives code 43110000 at INFO; a server
        // failure or a malformed URL gives 43080000 at ERROR.
        try {
            HttpClient.send(new URL(url), data, "POST", "application/json",
                    new HttpClient.ResponseCallback() {
                        @Override
                        public void onResponse(Boolean success, Integer status, String response) {
                            if (success) {
                                sendLogWithoutQos("INFO",
                                        InfoCode.ACCOUNTING_GRADE_LOG_SUCCESS.getCode(), 0, data,
                                        "Accounting grade log sent successfully.");
                            } else {
                                // A null status is printed as "null" in the description.
                                String description = "Server returned error code:" + status;
                                sendLogWithoutQos("ERROR",
                                        GVErrorCode.ACCOUNTING_GRADE_LOG_FAIL.getValue(), 0, data,
                                        description);
                            }
                        }
                    });
        } catch (MalformedURLException mue) {
            sendLogWithoutQos("ERROR", GVErrorCode.ACCOUNTING_GRADE_LOG_FAIL.getValue(), 0, data,
                    mue.getLocalizedMessage());
        }
    }

    /**
     * Log verbose level messages.
     *
     * @param tag     - the tag
     * @param message - the message
     */
    public final void logVerbose(String tag, String message) {
        // Logs only when the threshold's level is at least DEBUG's; unlike the level methods, it
        // stores no entry.
        if (verbosity.getLevel() < Verbosity.DEBUG.getLevel()) {
            return;
        }
        Log.v(tag, message);
    }

    @Override
    public void i(String tag, String msg) {
        // Each level method drops the message when the configured level's number is lower than its
        // own; otherwise it stores an entry first and then writes to logcat under the same tag.
        if (verbosity.getLevel() < Verbosity.INFO.getLevel()) {
            return;
        }

        addEntry(new LogEntry(currentTimestamp(), msg, Verbosity.INFO, tag));
        Log.i(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        if (verbosity.getLevel() < Verbosity.DEBUG.getLevel()) {
            return;
        }

        addEntry(new LogEntry(currentTimestamp(), msg, Verbosity.DEBUG, tag));
        Log.d(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        if (verbosity.getLevel() < Verbosity.WARN.getLevel()) {
            return;
        }

        addEntry(new LogEntry(currentTimestamp(), msg, Verbosity.WARN, tag));
        Log.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Exception e) {
        // Same as w(tag, msg), except that the exception goes only to logcat; the stored entry
        // keeps just the message.
        if (verbosity.getLevel() < Verbosity.WARN.getLevel()) {
            return;
        }

        addEntry(new LogEntry(currentTimestamp(), msg, Verbosity.WARN, tag));
        Log.w(tag, msg, e);
    }

    @Override
    public void e(String tag, String msg) {
        if (verbosity.getLevel() < Verbosity.ERROR.getLevel()) {
            return;
        }

        addEntry(new LogEntry(currentTimestamp(), msg, Verbosity.ERROR, tag));
        Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Exception e) {
        if (verbosity.getLevel() < Verbosity.ERROR.getLevel()) {
            return;
        }

        addEntry(new LogEntry(currentTimestamp(), msg, Verbosity.ERROR, tag));
        Log.e(tag, msg, e);
    }

    @Override
    public void setVerbosityLevel(Verbosity level) {
        // Applies from the next logging call on; entries already stored are kept.
        verbosity = level;
    }

    private AspLogger(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Synchronized so that concurrent callers cannot corrupt the list. When the list is full, the
     * oldest entry at the end is dropped before the new one is inserted at index 0; with
     * maxEntries at 1000, the 1001st entry removes the 1000th, and the size stays at 1000.
     */
    private synchronized void addEntry(LogEntry entry) {
        if (entries.size() >= maxEntries) {
            entries.remove(entries.size() - 1);
        }

        entries.add(0, entry);
    }

    /**
     * SimpleDateFormat is not thread-safe, so access to the shared formatter is synchronized on
     * the class; the time is formatted in the default time zone as day/month/year with 24-hour
     * time.
     */
    private static synchronized String currentTimestamp() {
        final Calendar c = Calendar.getInstance();
        return dateFormat.format(c.getTime());
    }

    /**
     * The app name and version fall back to "NA" when the package lookup throws.
     */
    private String buildLogPayload(String logLevel, String code, String appData, String description, JSONObject qos) {
        String appName = "NA";
        String appVersion = "NA";
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            appName = packageInfo.packageName;
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject log = new JSONObject();
        JSONObject sdkData = new JSONObject();
        JSONObject app = new JSONObject();
        JSONObject messageData;
        JSONObject device = new JSONObject();
        // Stays null unless appData parses as a JSON object.
        JSONObject appDataJson = null;
        try {
            sdkData.put("type", "ANDROID");
            sdkData.put("version", "1.7.1.000");
            app.put("name", appName);
            app.put("version", appVersion);
            device.put("mac", macAddress);
            device.put("model", Build.MANUFACTURER + "-" + Build.MODEL);
            device.put("os", "ANDROID");
            device.put("osVersion", Build.VERSION.RELEASE);
            device.put("timeInMillis", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // appData that is valid JSON is nested as an object; otherwise getMessageData sends the
        // raw string.
        try {
            if (appData != null) {
                appDataJson = new JSONObject(appData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageData = getMessageData(logLevel, code, description, appData, qos, appDataJson);

        try {
            log.put("sdk", sdkData);
            log.put("app", app);
            log.put("device", device);
            log.put("message", messageData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return log.toString();
    }

    /**
     * With org.json, putting a null value removes the key, so a null description, appData or qos
     * leaves that field out. If a put throws, the fields added so far are still returned.
     */
    private JSONObject getMessageData(String logLevel, String code, String description, String appData, JSONObject qos, JSONObject appDataJson) {
        JSONObject messageData = null;
        try {
            messageData = new JSONObject();
            messageData.put("logLevel", logLevel);
            messageData.put("code", code);
            messageData.put("description", description);
            if (appDataJson != null) {
                messageData.put("appData", appDataJson);
            } else {
                messageData.put("appData", appData);
            }
            messageData.put("qos", qos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageData;
    }

    /**
     * Exactly one of these methods is called for each ping, and it runs on the ping's background
     * thread.
     */
    private interface ReachabilityCallback {
        void onReachable();
        void onUnreachable();
    }

    /**
     * The caller's mainCode is sent in the detail position, and the main code is
     * GENERIC_INFO_MESSAGE or INDIV_FAIL. For example, mainCode 6 gives 43180006 when the server
     * is reachable and 43090006 when it is not. A non-null item is sent as appData JSON.
     */
    public final void checkIndividualizationServer(int mainCode, MoviePlayerItem player) {
        final int code = mainCode;
        final MoviePlayerItem item = player;
        pingServer("http://individualization.example:8585/flashaccess/status", new ReachabilityCallback() {
            @Override
            public void onReachable() {
                sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), code,
                        item != null ? item.toJsonString() : null,
                        "Individualization server was reachable");
            }

            @Override
            public void onUnreachable() {
                sendLogWithoutQos("ERROR", GVErrorCode.INDIV_FAIL.getValue(),
                        code, item != null ? item.toJsonString() : null,
                        "Individualization server was not reachable");
            }
        });
    }

    /**
     * Works like checkIndividualizationServer against the license server; mainCode 6 gives
     * 43180006 when the server is reachable and 43050006 (DRM_LIC_FAIL) when it is not.
     */
    public final void checkLicenseServer(int mainCode, MoviePlayerItem player) {
        final int code = mainCode;
        final MoviePlayerItem item = player;
        pingServer("http://license.example:8181/flashaccess/getServerVersion/v3", new ReachabilityCallback() {
            @Override
            public void onReachable() {
                sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), code,
                        item != null ? item.toJsonString() : null,
                        "License server was reachable");
            }

            @Override
            public void onUnreachable() {
                sendLogWithoutQos("ERROR", GVErrorCode.DRM_LIC_FAIL.getValue(),
                        code, item != null ? item.toJsonString() : null,
                        "License server was not reachable");
            }
        });
    }

    /**
     * Each call starts a new thread and returns at once, so the callbacks, and the log sends they
     * trigger, run off the caller's thread.
     */
    private void pingServer(final String url, final ReachabilityCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection urlc = null;
                try {
                    URL serverUrl = new URL(url);
                    urlc = (HttpURLConnection) serverUrl.openConnection();
                    // A connection that takes longer than 3000 ms throws an IOException, which
                    // reports the server as unreachable.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    // Only status 200 counts as reachable; any other response code reports
                    // unreachable.
                    if (urlc.getResponseCode() == 200) {
                        callback.onReachable();
                    } else {
                        callback.onUnreachable();
                    }
                } catch (IOException e) {
                    callback.onUnreachable();
                    e.printStackTrace();
                } finally {
                    // The connection is released whether the ping succeeded or threw.
                    if (urlc != null) {
                        urlc.disconnect();
                    }
                }
            }
        };

        thread.start();
    }
}
