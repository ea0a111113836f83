package com.adobe.mediacore;

import com.adobe.mediacore.drm.DRMMetadataInfo;

/** Stand-in for Adobe's player API: a player event and the value it carries. */
public class DRMMetadataInfoEvent {
    private final DRMMetadataInfo value;

    public DRMMetadataInfoEvent(DRMMetadataInfo value) {
        this.value = value;
    }

    public DRMMetadataInfo getDRMMetadataInfo() {
        return value;
    }
}
