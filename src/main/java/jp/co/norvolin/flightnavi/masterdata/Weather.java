/*
 * Holds a city's weather as plain strings: city code, image URL and highest and lowest
 * temperatures. No value is parsed or checked, so callers convert the temperatures themselves.
 */
package jp.co.norvolin.flightnavi.masterdata;

/**
 * 都市の天気情報（都市コード、天気画像名、最高・最低気温）。
 */
public class Weather {
    private String mCityCode;
    private String mGifUrl;
    private String mHighestTemperature;
    private String mLowestTemperature;

    public String getCityCode() {
        return mCityCode;
    }

    public void setCityCode(String cityCode) {
        this.mCityCode = cityCode;
    }

    public String getGifUrl() {
        return mGifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.mGifUrl = gifUrl;
    }

    public String getHighestTemperature() {
        return mHighestTemperature;
    }

    public void setHighestTemperature(String highestTemperature) {
        this.mHighestTemperature = highestTemperature;
    }

    public String getLowestTemperature() {
        return mLowestTemperature;
    }

    public void setLowestTemperature(String lowestTemperature) {
        this.mLowestTemperature = lowestTemperature;
    }
}
