package com.adobe.mediacore.drm;

/** Stand-in for Adobe's DRM API: told when the DRM operation its name gives ends. */
public interface DRMOperationCompleteListener extends DRMErrorListener {
    void onDRMOperationComplete();
}
