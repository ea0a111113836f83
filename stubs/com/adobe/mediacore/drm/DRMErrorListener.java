package com.adobe.mediacore.drm;

/** Stand-in for Adobe's DRM API: told when a DRM operation fails. */
public interface DRMErrorListener {
    void onDRMError(int major, int minor, String context, String message);
}
