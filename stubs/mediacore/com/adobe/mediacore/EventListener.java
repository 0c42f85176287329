// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore;

/** A listener given to {@link MediaPlayer#addEventListener}. */
public interface EventListener {
}
