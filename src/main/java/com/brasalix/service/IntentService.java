/*
 * Static helpers that build and fire Android intents. They start an activity with an optional
 * "data" extra, a context extra and flags; open this app's settings screen; and open a URL with an
 * optional fallback URL. Every extra passes through putExtra, which skips null values and accepts
 * only String or Serializable.
 */
package com.brasalix.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Map;

public class IntentService {

    /**
     * Extra key for the caller-supplied context string; the payload itself always goes under
     * "data".
     */
    public static final String CONTEXT_EXTRA_KEY = "context";

    public static void startActivity(final Activity context, final Class<? extends Activity> activity, final Object extra,
                                     final String androidContext) {
        // A flag value of 0 means setFlags below leaves the intent with no launch flags.
        startActivity(context, activity, extra, androidContext, 0);
    }

    public static void startActivity(final Activity context, final Class<? extends Activity> activity, final Object extra,
                                     final String androidContext, final int intentFlags) {
        final Intent intent = new Intent(context, activity);

        if (extra != null) {
            putExtra(intent, "data", extra);
        }
        // A null androidContext adds no extra, because putExtra returns early on null.
        putExtra(intent, CONTEXT_EXTRA_KEY, androidContext);

        // setFlags replaces any existing flags rather than adding to them.
        intent.setFlags(intentFlags);

        context.startActivity(intent);
    }

    public static void startActivityClearTop(final Activity context, final Class<? extends Activity> activity, final Object extra) {
        // CLEAR_TOP is passed with a null context string, so only the "data" extra, if any, is
        // attached.
        startActivity(context, activity, extra, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @NonNull
    private static Intent getStartActivityIntent(final Activity context, final Class<? extends Activity> activity,
                                                 final Map<String, Object> extras) {
        final Intent intent = new Intent(context, activity);

        if (extras != null) {
            // Each map entry goes through putExtra, so null values are skipped and unsupported
            // types throw.
            for (final String key : extras.keySet()) {
                putExtra(intent, key, extras.get(key));
            }
        } else {
            putExtra(intent, "dummy", "dummy");
        }
        return intent;
    }

    public static void openApplicationSettings(final Activity context) {
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK starts the system settings screen in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void openUrl(final Activity context, final String url) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        viewIntent.setData(uri);
        // If no activity can handle the URL, startActivity throws ActivityNotFoundException, which
        // openUrlWithFallback relies on.
        context.startActivity(viewIntent);
    }

    public static void openUrlWithFallback(final Activity context, final String url, final String fallbackUrl) {
        try {
            openUrl(context, url);
        } catch (final Exception e) {
            // The fallback call is not guarded, so an exception from it reaches the caller.
            openUrl(context, fallbackUrl);
        }
    }

    /**
     * Puts the value in the intent with the assumed type, if value is null nothing is added to the intent.
     *
     * @param intent - the intent to be updated
     * @param key    - the key to use for the value being set
     * @param value  - the value to be set, can be null
     */
    private static void putExtra(final Intent intent, final String key, final Object value) {
        if (value == null) {
            return;
        }

        // String is tested before Serializable, although String is itself Serializable, so strings
        // take the String overload of putExtra.
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else {
            // Any value that is neither String nor Serializable throws, with its class name as the
            // message.
            throw new IllegalArgumentException(value.getClass().getName());
        }
    }
}
