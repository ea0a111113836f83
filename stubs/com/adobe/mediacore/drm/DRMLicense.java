package com.adobe.mediacore.drm;

import java.util.Date;

/** Stand-in for Adobe's DRM API: a licence and the dates it may be kept offline. */
public class DRMLicense {
    private final Date offlineStorageStartDate;
    private final Date offlineStorageEndDate;

    public DRMLicense(Date offlineStorageStartDate, Date offlineStorageEndDate) {
        this.offlineStorageStartDate = offlineStorageStartDate;
        this.offlineStorageEndDate = offlineStorageEndDate;
    }

    public Date getOfflineStorageStartDate() {
        return offlineStorageStartDate;
    }

    public Date getOfflineStorageEndDate() {
        return offlineStorageEndDate;
    }
}
