package com.adobe.mediacore.drm;

/** Stand-in for Adobe's DRM API: where a licence may come from. */
public enum DRMAcquireLicenseSettings {
    ALLOW_SERVER
}
