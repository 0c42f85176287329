// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Metadata;

/** A stream to play: its URL and kind. */
public final class MediaResource {

    public enum Type {
        HLS
    }

    private final String url;

    public MediaResource(String url, Type type, Metadata metadata) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
