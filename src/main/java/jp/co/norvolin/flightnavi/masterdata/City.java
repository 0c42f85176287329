/*
 * Holds one entry of the city image list: whether it is a city, its image URL, the related airport
 * code and DomInt, plus a Bitmap and a flag for whether the image has been loaded. Setters return
 * the object so CityDrumParser can chain them; the image stays null and the flag false until they
 * are set.
 */
package jp.co.norvolin.flightnavi.masterdata;

import android.graphics.Bitmap;

public class City {
    private String mImgUrl;
    private Bitmap mImage;

    private String mAirportCode;
    private DomInt mDomInt;

    private boolean isCity;

    private boolean mLoadedImage = false;

    public City(boolean isCity) {
        this.isCity = isCity;
    }

    public boolean isCity() {
        return isCity;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public City setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
        return this;
    }

    public String getAirportCode() {
        return mAirportCode;
    }

    public City setAirportCode(String airportCode) {
        mAirportCode = airportCode;
        return this;
    }

    public DomInt getDomInt() {
        return mDomInt;
    }

    public City setDomInt(DomInt domInt) {
        mDomInt = domInt;
        return this;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public City setImage(Bitmap img) {
        mImage = img;
        return this;
    }

    public boolean isLoadedImage() {
        return mLoadedImage;
    }

    public City setLoadedImage(boolean loadedImage) {
        mLoadedImage = loadedImage;
        return this;
    }
}
