package com.google.code.microlog4android;

import android.util.Log;

/**
 * Stand-in for microlog4android's Logger (not served by any registry): writes to android.util.Log
 * under the logger's class name.
 */
public class Logger {

    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void debug(Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public void info(Object message) {
        Log.i(tag, String.valueOf(message));
    }

    public void warn(Object message) {
        Log.w(tag, String.valueOf(message));
    }

    public void error(Object message) {
        Log.e(tag, String.valueOf(message));
    }
}
