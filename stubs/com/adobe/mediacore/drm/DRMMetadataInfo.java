package com.adobe.mediacore.drm;

/** Stand-in for Adobe's DRM API: DRM metadata found in the media, and when it was found. */
public class DRMMetadataInfo {
    private final DRMMetadata metadata;
    private final long prefetchTimestamp;

    public DRMMetadataInfo(DRMMetadata metadata, long prefetchTimestamp) {
        this.metadata = metadata;
        this.prefetchTimestamp = prefetchTimestamp;
    }

    public DRMMetadata getDRMMetadata() {
        return metadata;
    }

    public long getPrefetchTimestamp() {
        return prefetchTimestamp;
    }
}
