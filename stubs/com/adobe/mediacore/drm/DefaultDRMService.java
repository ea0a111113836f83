package com.adobe.mediacore.drm;

import android.content.Context;

/** Stand-in for Adobe's DRM API: sets up the DRM runtime, which holds no keys here. */
public class DefaultDRMService implements DRMService {
    private static boolean initialized;
    private DRMEventListener listener;

    public DefaultDRMService(Context context) {
    }

    @Override
    public void setDRMEventListener(DRMEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void initialize() {
        initialized = true;
        if (listener != null) {
            listener.onInitialized();
        }
    }
}
