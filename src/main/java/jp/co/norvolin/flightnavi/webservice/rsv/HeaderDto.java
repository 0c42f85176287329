/*
 * Carries the head section of a schedule response (version, auth key and response time) as raw
 * strings, with no parsing or checks.
 */
package jp.co.norvolin.flightnavi.webservice.rsv;

public class HeaderDto {
    private String mVersion;
    private String mAuthKey;
    private String mResponseTime;

    /**
     * バージョン
     */

    public String getVersion() {
        return mVersion;
    }

    /**
     * Setters return this, so values can be chained, as in new
     * HeaderDto().setVersion(v).setAuthKey(k).
     */
    public HeaderDto setVersion(String version) {
        mVersion = version;
        return this;
    }

    /**
     * 認証キー
     */

    public String getAuthKey() {
        return mAuthKey;
    }

    public HeaderDto setAuthKey(String authKey) {
        mAuthKey = authKey;
        return this;
    }

    /**
     * 処理時間
     */

    public String getResponseTime() {
        return mResponseTime;
    }

    public HeaderDto setResponseTime(String responseTime) {
        mResponseTime = responseTime;
        return this;
    }
}
