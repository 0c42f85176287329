/*
 * Holds one airport record of the master data, as AirportParser fills it. Area, country, code and
 * name are fixed at construction. Time zone, coordinates, the Fyi attribute bundle and DomInt are
 * attached afterwards through setters that return the airport, so a record can be built in one
 * chained expression. Fyi keeps raw string attributes and derives boolean flags by comparing them
 * with FLG_ON, and Keywords is a small iterable list of search keywords held by Fyi.
 */
package jp.co.norvolin.flightnavi.masterdata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Airport {

    /**
     * Flag attributes read as true only when the stored string equals "1" exactly; null, "0",
     * "true" or " 1" all read as false.
     */
    public static final String FLG_ON = "1";

    private final String mArea;
    private final String mCountry;
    private final String mCode;
    private Name mName;
    private Utc mUtc;
    private LatLon mLatLon;
    private Fyi mFyi;
    private DomInt mDomInt;

    /**
     * Utc, LatLon, Fyi and DomInt stay null until their setters run, so their getters can return
     * null on a record built only with this constructor.
     */
    public Airport(String area, String country, String code, Name name) {
        mArea = area;
        mCountry = country;
        mCode = code;
        mName = name;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * A null area is returned as an empty string, so callers can compare or display it without a
     * null check; getCountry does the same.
     */
    public String getArea() {
        final String area;
        if (mArea == null) {
            area = "";
        } else {
            area = mArea;
        }
        return area;
    }

    public String getCountry() {
        final String country;
        if (mCountry == null) {
            country = "";
        } else {
            country = mCountry;
        }
        return country;
    }

    public Utc getUtc() {
        return mUtc;
    }

    public Airport setUtc(Utc utc) {
        mUtc = utc;
        return this;
    }

    public Name getName() {
        return mName;
    }

    public LatLon getLatLon() {
        return mLatLon;
    }

    public Airport setLatLon(LatLon latlon) {
        mLatLon = latlon;
        return this;
    }

    public Fyi getFyi() {
        return mFyi;
    }

    public Airport setFyi(Fyi fyi) {
        mFyi = fyi;
        return this;
    }

    public DomInt getDomInt() {
        return mDomInt;
    }

    public Airport setDomInt(DomInt domInt) {
        mDomInt = domInt;
        return this;
    }

    /**
     * Only some setters return this: setDisable, setYp, setWikiPageName and setKeywords can be
     * chained, while the others return void.
     */
    public static class Fyi {
        private String mDisable;
        private String mYp;
        private String mFareCategory;
        private String mIsDeparture;
        private String mIsArrival;
        private String mIsMulti;
        private String mMultiCode;
        private String mZoom;
        private String mOnline;
        private String mWikiPageName;
        private String mPlaceId;
        private String mAreaType;
        /**
         * Starts as an empty Keywords rather than null, so a record with no keywords reports size
         * 0.
         */
        private Airport.Keywords<String> mKeywords = new Airport.Keywords<>();
        private String mAreaKey;

        public String getDisable() {
            return mDisable;
        }

        public Fyi setDisable(String disable) {
            this.mDisable = disable;
            return this;
        }

        public String getYp() {
            return mYp;
        }

        public Fyi setYp(String yp) {
            mYp = yp;
            return this;
        }

        public boolean isYp() {
            return FLG_ON.equals(mYp);
        }

        /**
         * Like getArea, returns "" for a missing fare category.
         */
        public String getFareCategory() {
            final String fareCategory;
            if (mFareCategory == null) {
                fareCategory = "";
            } else {
                fareCategory = mFareCategory;
            }
            return fareCategory;
        }

        public void setFareCategory(String fareCategory) {
            this.mFareCategory = fareCategory;
        }

        public String getIsDeparture() {
            return mIsDeparture;
        }

        public void setIsDeparture(String isDeparture) {
            mIsDeparture = isDeparture;
        }

        public boolean isDeparture() {
            return FLG_ON.equals(mIsDeparture);
        }

        public String getIsArrival() {
            return mIsArrival;
        }

        public void setIsArrival(String isArrival) {
            mIsArrival = isArrival;
        }

        public boolean isArrival() {
            return FLG_ON.equals(mIsArrival);
        }

        public String getIsMulti() {
            return mIsMulti;
        }

        public void setIsMulti(String isMulti) {
            mIsMulti = isMulti;
        }

        public boolean isMulti() {
            return FLG_ON.equals(mIsMulti);
        }

        public String getMultiCode() {
            return mMultiCode;
        }

        public void setMultiCode(String multiCode) {
            mMultiCode = multiCode;
        }

        public String getZoom() {
            return mZoom;
        }

        public void setZoom(String zoom) {
            mZoom = zoom;
        }

        public boolean isZoom() {
            return FLG_ON.equals(mZoom);
        }

        public String getOnline() {
            return mOnline;
        }

        public void setOnline(String online) {
            mOnline = online;
        }

        public boolean isOnline() {
            return FLG_ON.equals(mOnline);
        }

        public String getWikiPageName() {
            return mWikiPageName;
        }

        public Fyi setWikiPageName(String wikiPageName) {
            mWikiPageName = wikiPageName;
            return this;
        }

        /**
         * Returns the held object itself, so adding through it changes this Fyi's keywords.
         */
        public Keywords<String> getKeywords() {
            return mKeywords;
        }

        public Fyi setKeywords(Keywords<String> keywords) {
            this.mKeywords = keywords;
            return this;
        }

        public String getPlaceId() {
            return mPlaceId;
        }

        public void setPlaceId(String placeId) {
            mPlaceId = placeId;
        }

        public String getAreaType() {
            return mAreaType;
        }

        public void setAreaType(String areaType) {
            mAreaType = areaType;
        }

        public String getAreaKey() {
            return mAreaKey;
        }

        public void setAreaKey(String areaKey) {
            this.mAreaKey = areaKey;
        }
    }

    public static class Name {
        private final String mJp;

        public Name(String jp) {
            mJp = jp;
        }

        public String getJp() {
            return mJp;
        }
    }

    /**
     * Keeps the time zone as the string read from XML; conversion to a number happens only in
     * intValue.
     */
    public static class Utc {
        private final String mTimezone;

        public Utc(String timezone) {
            mTimezone = timezone;
        }

        public String getTimezone() {
            return mTimezone;
        }

        /**
         * Parsed on every call with Integer.parseInt: "9" gives 9 and "-5" gives -5, while null,
         * "" or "5.5" throw NumberFormatException.
         */
        public int intValue() {
            return Integer.parseInt(mTimezone);
        }
    }

    /**
     * Wraps an ArrayList, so insertion order is kept and duplicates are allowed; contains compares
     * with equals.
     */
    public static class Keywords<T> implements Iterable<T> {
        private String mCode;
        private List<T> mKeywords = new ArrayList<>();

        public Keywords() {
        }

        public String getCode() {
            return mCode;
        }

        public Keywords<T> setCode(String code) {
            mCode = code;
            return this;
        }

        /**
         * Throws IndexOutOfBoundsException for i outside 0 to size() - 1.
         */
        public T getKeyword(int i) {
            return mKeywords.get(i);
        }

        public Keywords<T> add(T item) {
            mKeywords.add(item);
            return this;
        }

        /**
         * Same as add; both return this so calls chain, e.g. new
         * Keywords<String>().add("x").and("y") holds two items.
         */
        public Keywords<T> and(T item) {
            return add(item);
        }

        public boolean contains(T item) {
            return mKeywords.contains(item);
        }

        public int size() {
            return mKeywords.size();
        }

        public boolean isEmpty() {
            return mKeywords.isEmpty();
        }

        /**
         * Exposes the backing list's iterator, so remove() through it deletes from this Keywords.
         */
        @Override
        public Iterator<T> iterator() {
            return mKeywords.iterator();
        }
    }
}
