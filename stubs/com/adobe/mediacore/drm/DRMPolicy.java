package com.adobe.mediacore.drm;

/** Stand-in for Adobe's DRM API: one policy of DRM metadata, with how its users sign in. */
public class DRMPolicy {
    private final DRMAuthenticationMethod authenticationMethod;
    private final String authenticationDomain;

    public DRMPolicy(DRMAuthenticationMethod authenticationMethod, String authenticationDomain) {
        this.authenticationMethod = authenticationMethod;
        this.authenticationDomain = authenticationDomain;
    }

    public DRMAuthenticationMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    public String getAuthenticationDomain() {
        return authenticationDomain;
    }
}
