package com.adobe.mediacore.drm;

/** Stand-in for Adobe's DRM API: the device's DRM runtime, which is set up once. */
public interface DRMService {
    void setDRMEventListener(DRMEventListener listener);

    boolean isInitialized();

    void initialize();

    /** Told how setting up the DRM runtime ended. */
    interface DRMEventListener {
        void onError();

        void onInitialized();
    }
}
