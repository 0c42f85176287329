// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore;

import com.adobe.mediacore.drm.DRMMetadataInfo;

public final class DRMMetadataInfoEvent {
    private final DRMMetadataInfo metadataInfo;

    public DRMMetadataInfoEvent(DRMMetadataInfo metadataInfo) {
        this.metadataInfo = metadataInfo;
    }

    public DRMMetadataInfo getDRMMetadataInfo() {
        return metadataInfo;
    }
}
