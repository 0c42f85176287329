package com.solretra.gogovisionsdk.player;

import android.content.Context;

import com.solretra.gogovisionsdk.logging.impl.AspLogger;
import com.solretra.gogovisionsdk.player.drm.DRMMediaPlayer;

/**
 * Creates the players of the SDK
 */
public class GGVMediaPlayerFactory {

    /**
     * Creates a player for the playback the app-data describes
     *
     * @param context The {@link Context} the player's view is made with
     * @param appData The app-data JSON, see {@link PlaybackSession}
     */
    public static GGVMediaPlayer createPlayerFromAppData(Context context, String appData) {
        // The remote log reads the app's package info from this context, so it is set before the
        // player's first DRM step logs.
        AspLogger.setAppContext(context);
        return new DRMMediaPlayer(context, new PlaybackSession(appData));
    }
}
