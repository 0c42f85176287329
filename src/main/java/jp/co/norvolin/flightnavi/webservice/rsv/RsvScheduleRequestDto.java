/*
 * Holds the two string inputs of a schedule request, the Jmb value and the auth key; setters
 * return this so calls can be chained.
 */
package jp.co.norvolin.flightnavi.webservice.rsv;

public class RsvScheduleRequestDto {
    private String mJmb;
    private String mAuthKey;

    /**
     * JMBカード
     */

    public String getJmb() {
        return mJmb;
    }

    public RsvScheduleRequestDto setJmb(String jmb) {
        mJmb = jmb;
        return this;
    }

    /**
     * 認証キー
     */

    public String getAuthKey() {
        return mAuthKey;
    }

    public RsvScheduleRequestDto setAuthKey(String authKey) {
        mAuthKey = authKey;
        return this;
    }
}
