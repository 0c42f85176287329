// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore.drm;

public interface DRMErrorListener {
    void onDRMError(int majorCode, int minorCode, String title, String message);
}
