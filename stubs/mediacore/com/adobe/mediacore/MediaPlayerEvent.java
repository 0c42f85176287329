// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore;

public enum MediaPlayerEvent {
    /** {@link StatusChangeEventListener}: the player's {@link MediaPlayerStatus} changed. */
    STATUS_CHANGED,
    /** {@link SeekEventListener}: a seek ended. */
    SEEK_END,
    /** {@link DRMMetadataInfoEventListener}: the loaded stream names DRM metadata. */
    DRM_METADATA
}
