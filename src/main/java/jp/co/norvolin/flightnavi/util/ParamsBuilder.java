/*
 * Collects query parameters in insertion order and joins them into a URL-encoded key=value string
 * separated by '&'. Each put variant passes through putInternal, which stores the pair only when
 * its condition holds. The methods return the same builder, so calls can be chained before build.
 * Two preset methods add fixed groups of keys, and one of them chooses its keys by whether member
 * information is saved in preferences. build reads the map without clearing it, so the builder can
 * be built again after more puts.
 */
package jp.co.norvolin.flightnavi.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Builder.
 */
public class ParamsBuilder {
    /**
     * LinkedHashMap keeps first-insertion order in the output; putting an existing key again
     * replaces its value but leaves it in its original position.
     */
    private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    public ParamsBuilder put(String key, String value) {
        // A null value is stored as an empty string, so build emits "key=" for it.
        putInternal(true, key, StringUtils.defaultString(value));
        return this;
    }

    public ParamsBuilder put(String key, int value) {
        putInternal(true, key, String.valueOf(value));
        return this;
    }

    public ParamsBuilder putIfPositive(String key, int value) {
        // Zero and negative values are skipped; for example putIfPositive("n", 0) adds nothing
        // while putIfPositive("n", 2) adds n=2.
        putInternal(value > 0, key, String.valueOf(value));
        return this;
    }

    public ParamsBuilder putIfPositiveAnd(boolean condition, String key, int value) {
        putInternal(condition && value > 0, key, String.valueOf(value));
        return this;
    }

    public ParamsBuilder putIfNotEmpty(String key, String value) {
        // Both null and "" fail isNotEmpty, so no null reaches the map through this path.
        putInternal(StringUtils.isNotEmpty(value), key, value);
        return this;
    }

    public ParamsBuilder putIfNotEmptyAnd(boolean condition, String key, String value) {
        putInternal(condition && StringUtils.isNotEmpty(value), key, value);
        return this;
    }

    /**
     * As put(String, String), null is stored as an empty string.
     */
    public ParamsBuilder putIf(boolean condition, String key, String value) {
        putInternal(condition, key, StringUtils.defaultString(value));
        return this;
    }

    private void putInternal(boolean condition, String key, String value) {
        if (condition) {
            map.put(key, value);
        }
    }

    /**
     * 次の項目をset.
     *  <ul>
     *    <li> メンバならバックURL, パターン, ユーザ情報 / ゲストならバックURL, パターン</li>
     *  </ul>
     * @param context Context
     * @param backUrl バックURL
     * @return Builder
     */
    public ParamsBuilder putInterDispatcherParams(Context context, String backUrl) {
        // Members get five keys including stored member data, while guests get only a back URL and
        // a pattern, so the keys sent differ by login state.
        if (SharedPreferencesManager.hasMemberInfo(context)) {
            put("memberBackUrl", backUrl);
            put("memberPattern", "5,13");
            put("strMemNo", SharedPreferencesManager.getMemberNo(context));
            put("strCryptMemNo", SharedPreferencesManager.getIntValue(context));
            put("strCryptKey", SharedPreferencesManager.getIntValue2(context));
        } else {
            put("guestBackUrl", backUrl);
            put("guestPattern", "5");
        }
        return this;
    }

    /**
     * 次の値をセットする.
     * <ul>
     *     <li>ENC, ENCT</li>
     *     <li>SITEコード</li>
     *     <li>LANGUAGE, COUNTRY_SITE</li>
     *     <li>DEVICE_TYPE, FLOW_MODE</li>
     * </ul>
     * @param enc ENCの値
     * @return Builder
     */
    public ParamsBuilder putInterCommonParams(String enc) {
        // A null enc becomes an empty ENC value through put; the other six keys are fixed.
        put("ENC", enc);
        put("ENCT", "2");
        put("SITE", "J019J019");
        put("LANGUAGE", "JP");
        put("COUNTRY_SITE", "JAL_JR_JP");
        put("DEVICE_TYPE", "MOBILE");
        put("FLOW_MODE", "REVENUE");
        return this;
    }

    public String build() {
        return createParams(map);
    }

    /**
     * create params.
     *
     * @param params source params.
     * @return params string. key and values are URLEncoded(UTF-8).
     */
    private static String createParams(Map<String, String> params) {
        // The flag puts '&' only between pairs, so an empty map yields "" and no leading '?' is
        // added; for example a="x y" then b=3 gives "a=x+y&b=3", because URLEncoder turns spaces
        // into '+'.
        boolean first = true;
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                builder.append("&");
            }
            builder.append(encodeUrl(entry.getKey())).append("=")
                    .append(encodeUrl(entry.getValue()));
        }
        return builder.toString();
    }

    /***
     * URLEncode.
     *
     * @param input source string.
     * @return String URL encoded string.
     */
    public static String encodeUrl(final String input) {
        String output;
        try {
            output = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback returning the
            // raw input is not expected to run.
            output = input;
        }
        return output;
    }


}
