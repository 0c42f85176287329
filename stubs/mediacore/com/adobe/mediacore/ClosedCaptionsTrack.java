// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore;

/** A subtitle rendition (#EXT-X-MEDIA TYPE=SUBTITLES) of the loaded stream. */
public final class ClosedCaptionsTrack {
    private final String name;
    private final String language;
    private final boolean isDefault;

    ClosedCaptionsTrack(String name, String language, boolean isDefault) {
        this.name = name;
        this.language = language;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
