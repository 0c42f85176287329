package com.solretra.gogovisionsdk.player;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One playback as described by the app-data JSON, e.g.
 * {"streamUrl":"http://...m3u8","authToken":"...","contentId":"...","logData":{...}}
 */
public final class PlaybackSession {

    private final String appData;
    private final JSONObject json;

    /**
     * App-data that is not a JSON object gives a session without values, so reading the stream
     * URL or content info throws.
     */
    public PlaybackSession(String appData) {
        this.appData = appData;
        JSONObject parsed;
        try {
            parsed = new JSONObject(appData);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    /**
     * The app-data string as given
     */
    public final String getAppData() {
        return appData;
    }

    public final String getStreamUrl() throws JSONException {
        return json.getString("streamUrl");
    }

    /**
     * The token installed for the DRM authentication, null if the app-data has none
     */
    public final String getAuthToken() {
        return json.optString("authToken", null);
    }

    /**
     * The logical media id of the content
     */
    public final String getContentInfo() throws JSONException {
        return json.getString("contentId");
    }

    /**
     * The data attached to each remote log of this playback, null if the app-data has none
     */
    public final String getLogData() {
        JSONObject logData = json.optJSONObject("logData");
        return logData != null ? logData.toString() : null;
    }
}
