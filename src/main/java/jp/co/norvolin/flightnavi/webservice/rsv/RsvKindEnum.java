package jp.co.norvolin.flightnavi.webservice.rsv;

import org.apache.commons.lang3.math.NumberUtils;

public enum RsvKindEnum {
    UNKNOWN(0),
    DOM(1),
    AWD(2),
    TABI_JAL(3),
    DP(4);

    private final int mCode;

    RsvKindEnum(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Maps numeric text such as "3" to TABI_JAL, and numbers without a match, null or non-numeric
     * text to UNKNOWN.
     */
    public static RsvKindEnum getEnum(String code) {
        final int v = NumberUtils.toInt(code);
        for (RsvKindEnum rke : RsvKindEnum.values()) {
            if (rke.getCode() == v) {
                return rke;
            }
        }
        return UNKNOWN;
    }
}
