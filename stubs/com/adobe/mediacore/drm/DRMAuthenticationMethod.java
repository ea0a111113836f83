package com.adobe.mediacore.drm;

/** Stand-in for Adobe's DRM API: how a licence server wants its users signed in. */
public enum DRMAuthenticationMethod {
    ANONYMOUS, USERNAME_AND_PASSWORD, UNKNOWN
}
