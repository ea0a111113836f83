package com.solretra.gogovisionsdk;

import android.content.Context;

import com.solretra.gogovisionsdk.internal.SdkContext;

/**
 * Sets application context.
 */
public class GogoVisionSDK {
    /**
     * @param context Preferably the application context
     */
    public static void initialize(Context context) {
        // Only the first non-null context takes effect; later calls are ignored once an
        // application context is held.
        SdkContext.setContext(context);
    }

    /**
     * @return true if SDK initialized, false otherwise
     */
    public static boolean isInitialized() {
        return SdkContext.isReady();
    }

    public static String getSDKVersion() {
        return "1.7.1.000";
    }
}
