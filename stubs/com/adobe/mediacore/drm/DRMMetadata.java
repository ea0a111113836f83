package com.adobe.mediacore.drm;

/** Stand-in for Adobe's DRM API: DRM metadata, naming the licence server and its policies. */
public class DRMMetadata {
    private final String serverUrl;
    private final DRMPolicy[] policies;

    public DRMMetadata(String serverUrl, DRMPolicy[] policies) {
        this.serverUrl = serverUrl;
        this.policies = policies;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public DRMPolicy[] getPolicies() {
        return policies;
    }
}
