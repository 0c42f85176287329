// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore.drm;

import java.util.Date;

public final class DRMLicense {
    private final Date offlineStorageStartDate;
    private final Date offlineStorageEndDate;

    DRMLicense(Date offlineStorageStartDate, Date offlineStorageEndDate) {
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
