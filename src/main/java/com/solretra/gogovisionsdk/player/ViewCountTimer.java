/*
 * Sends one accounting log for a playback item once it has played for the configured play
 * duration, counting only time while started. The logger URL and delay are copied from the item at
 * construction, so the item's config must already be fetched. start schedules the task on a
 * private handler thread, pause cancels it and keeps the remaining delay, and the task sends the
 * item's JSON with eventType 3 and then shuts the thread down.
 */
package com.solretra.gogovisionsdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.logging.internal.AspLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the accounting log for the current item once it has played for the configured play duration.
 */
public final class ViewCountTimer {
    private final String loggerUrl;
    private MoviePlayerItem item;
    private long startTime;
    private Handler handler;
    private long delayMillis;
    private final Runnable task;
    private final Context context;
    private final HandlerThread thread;
    /**
     * Static, so it is shared by every instance: constructing any timer resets it, and a fired
     * task blocks start, pause and cancel on all timers.
     */
    private static boolean stopped;

    public ViewCountTimer(final MoviePlayerItem item, Context context) {
        loggerUrl = item.getAspMediaLoggerUrl();
        // Remaining time; pause reduces it, for example 30000 ms paused after 12000 ms leaves
        // 18000 ms for the next start.
        delayMillis = item.getPlayDuration();
        this.item = item;
        this.context = context;
        stopped = false;

        thread = new HandlerThread("GGVMVC_Thread");
        thread.start();

        handler = new Handler(thread.getLooper());
        task = new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject data = new JSONObject(URLDecoder.decode(ViewCountTimer.this.item.toJsonString(), "UTF-8"));
                    data.put("eventType", "3");
                    AspLogger.getInstance().sendAccountingLog(data.toString(), loggerUrl);

                    // Set before cleanup so later start, pause and cancel calls become no-ops; a
                    // JSON failure skips this, leaving the thread running and the timer reusable.
                    stopped = true;

                    AspLogger.getInstance().logDebug("GGVMVC", "Clean up resources.");
                    handler.removeCallbacksAndMessages(null);
                    // Clearing the handler also stops start from posting again.
                    handler = null;
                    thread.quit();
                } catch (JSONException e) {
                    AspLogger.getInstance().sendLogWithoutQos(
                            "ERROR",
                            GVErrorCode.ACCOUNTING_GRADE_LOG_FAIL.getValue(),
                            0,
                            "Data: none",
                            "Possible app-data retrieval failure"
                    );
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The passed item replaces the one logged, but the URL and delay stay those read at
     * construction.
     */
    public void start(MoviePlayerItem item) {
        if (!stopped && handler != null) {
            this.item = item;
            startTime = System.currentTimeMillis();
            handler.postDelayed(task, delayMillis);
        }
    }

    public void pause() {
        // A zero start time means the timer is not running, so a second pause does not subtract
        // time twice.
        if (!stopped && startTime != 0) {
            cancel();
            delayMillis -= (System.currentTimeMillis() - startTime);
            startTime = 0;
        }
    }

    public void cancel() {
        if (!stopped && handler != null) {
            handler.removeCallbacks(task);
        }
    }

    /**
     * Cancels the timer and quits its thread, which otherwise ends only when the task fires.
     */
    public void release() {
        cancel();
        thread.quit();
    }
}
