// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore.drm;

/** DRM metadata as read by {@link DRMManager#createMetadataFromBytes}. */
public final class DRMMetadata {
    /** The bytes it was read from; a licence request sends them to the server. */
    final byte[] bytes;
    private final String serverUrl;
    private final DRMPolicy[] policies;

    DRMMetadata(byte[] bytes, String serverUrl, DRMPolicy[] policies) {
        this.bytes = bytes;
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
