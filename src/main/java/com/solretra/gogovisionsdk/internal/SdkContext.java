/*
 * Keeps one application context for the SDK. Only the first non-null context passed to setContext
 * is stored, and isReady turns true from then on.
 */
package com.solretra.gogovisionsdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;

public final class SdkContext {

    @SuppressLint("StaticFieldLeak")
    // Keep the reference to the app context only to avoid leaks.
    private static Context appContext;

    public static void setContext(Context context) {
        // Later calls, even with another context, change nothing.
        if ((context != null) && !isReady()) {
            SdkContext.appContext = context.getApplicationContext();
        }
    }

    public static boolean isReady() {
        return null != SdkContext.appContext;
    }

    public static Context getContext() {
        return SdkContext.appContext;
    }
}
