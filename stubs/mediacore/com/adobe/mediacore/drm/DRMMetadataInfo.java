// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore.drm;

/** DRM metadata found in a stream, with where in the stream it begins (ms). */
public final class DRMMetadataInfo {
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
