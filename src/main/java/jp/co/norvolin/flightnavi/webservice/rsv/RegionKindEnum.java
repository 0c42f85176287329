/*
 * Two region kinds, domestic and international, each paired with a fixed integer code, 1 and 2.
 */
package jp.co.norvolin.flightnavi.webservice.rsv;

public enum RegionKindEnum {
    DOMESTIC(1),
    INTERNATIONAL(2);

    private final int mCode;

    RegionKindEnum(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
