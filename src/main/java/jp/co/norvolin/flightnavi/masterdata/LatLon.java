/*
 * Keeps latitude and longitude as text, parsing them to float only on request.
 */
package jp.co.norvolin.flightnavi.masterdata;

/**
 * 緯度経度を文字列で保持するクラス。値が null でも生成できる。
 */
public class LatLon {
    private String mLatitude;
    private String mLongitude;

    public LatLon(String latitude, String longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public float getLatitudeFloat() {
        // Float.parseFloat throws NullPointerException for null and NumberFormatException for
        // non-numeric text, so call these only when the values are set.
        return Float.parseFloat(mLatitude);
    }

    public float getLongitudeFloat() {
        return Float.parseFloat(mLongitude);
    }
}
