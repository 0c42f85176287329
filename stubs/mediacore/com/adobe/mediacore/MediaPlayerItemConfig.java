// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore;

import android.content.Context;

import com.adobe.mediacore.metadata.AdSignalingMode;
import com.adobe.mediacore.metadata.Metadata;

/** Advertising settings of an item. The stand-in plays no ads, so it keeps none of them. */
public final class MediaPlayerItemConfig {

    public MediaPlayerItemConfig(Context context) {
    }

    public void setAdSignalingMode(AdSignalingMode mode) {
    }

    public void setAdvertisingMetadata(Metadata metadata) {
    }

    public void setAdTags(String[] tags) {
    }

    public void setSubscribeTags(String[] tags) {
    }
}
