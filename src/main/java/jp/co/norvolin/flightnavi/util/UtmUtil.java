/*
 * Adds fixed UTM tracking parameters to a URL, a query string or a map. Each UTM_PARAMS row holds
 * a target campaign value, a key and a value. Rows with a null target apply to every campaign; the
 * others apply only to the campaign whose value equals the target. Each call therefore adds
 * utm_source, utm_medium and exactly one utm_campaign, in table order. The two string methods add
 * the needed separator and then share appendUtmParams, while putUtmParams walks the same table
 * into a map.
 */
package jp.co.norvolin.flightnavi.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UtmUtil {

    /**
     * Each constant's value is both the row target matched in UTM_PARAMS and the utm_campaign
     * value written out.
     */
    public enum UtmCampaign {
        /**
         * 国内決済後予約画面.
         */
        DOM("dom"),

        /**
         * 国内Dp決済後予約画面.
         */
        DOMDP("domdp"),

        /**
         * 国際決済後予約画面.
         */
        INTER("inter"),

        /**
         * 国際決済後予約画面(DP).
         */
        INTLDP("intldp"),

        /**
         * 国際決済後予約画面(自由設定).
         */
        INTER_JIYU("inter_jiyu"),

        /**
         * 国際決済後予約画面(オープンジョー).
         */
        INTER_OPENJAW("inter_openjaw");

        /**
         * キー.
         */
        private static final String KEY = "utm_campaign";

        /**
         * 値.
         */
        private final String value;

        /**
         * constructor.
         *
         * @param value value
         */
        UtmCampaign(final String value) {
            this.value = value;
        }
    }

    /**
     * UTMパラメータ: {対象(valueが一致, nullは全部)、キー、値}.
     */
    private static final String[][] UTM_PARAMS = new String[][]{
        {null, "utm_source", "jalapp_flightnavi"},
        {null, "utm_medium", "module"},
        {UtmCampaign.DOM.value, UtmCampaign.KEY, UtmCampaign.DOM.value},
        {UtmCampaign.DOMDP.value, UtmCampaign.KEY, UtmCampaign.DOMDP.value},
        {UtmCampaign.INTER.value, UtmCampaign.KEY, UtmCampaign.INTER.value},
        {UtmCampaign.INTLDP.value, UtmCampaign.KEY, UtmCampaign.INTLDP.value},
        {UtmCampaign.INTER_JIYU.value, UtmCampaign.KEY, UtmCampaign.INTER_JIYU.value},
        {UtmCampaign.INTER_OPENJAW.value, UtmCampaign.KEY, UtmCampaign.INTER_OPENJAW.value},
    };

    /**
     * UTMパラメータを含めたUrlを返す.
     *
     * @param baseUrlStr   ベースUrl
     * @param utmCampaign  UTMキャンペーン
     * @return Urlをbuild
     */
    public static String appendUtmParamsToUrlStr(
            @NonNull final String baseUrlStr,
            @NonNull final UtmCampaign utmCampaign) {
        Logger.d("in =" + baseUrlStr);
        final StringBuilder builder = new StringBuilder();
        builder.append(baseUrlStr);

        if (!StringUtils.contains(baseUrlStr, '?')) {
            builder.append('?');
        } else {
            builder.append('&');
        }

        return appendUtmParams(builder, utmCampaign);
    }

    /**
     * UTMパラメータを含めたパラメータ文字列を返す.
     *
     * @param params   元のパラメータ文字列
     * @param utmCampaign  UTMキャンペーン
     * @return パラメータ文字列
     */
    public static String appendUtmParamsToParamsStr(
            @Nullable final String params,
            @NonNull final UtmCampaign utmCampaign) {
        Logger.d("in =" + params);
        final StringBuilder builder = new StringBuilder();
        // A null input yields only the UTM pairs, an empty string gets no leading '&', and "a=1"
        // becomes "a=1&utm_source=..." with the remaining pairs following.
        if (params != null) {
            builder.append(params);
            if (!params.isEmpty()) {
                builder.append('&');
            }
        }

        return appendUtmParams(builder, utmCampaign);
    }

    /**
     * UTMパラメータを含めたUrlを返す.
     *
     * @param builder   Urlを受け取るStringBuilder
     * @param utmCampaign  UTMキャンペーン
     * @return Urlをbuild
     */
    private static String appendUtmParams(
            @NonNull final StringBuilder builder,
            @NonNull final UtmCampaign utmCampaign) {

        // The flag puts '&' only between matched pairs; the separator before the first pair is
        // left to the caller.
        boolean start = true;
        for (final String[] utmParam : UTM_PARAMS) {
            if ((utmParam[0] == null) || utmParam[0].equals(utmCampaign.value)) {
                if (start) {
                    start = false;
                } else {
                    builder.append('&');
                }

                // Values are appended without URL encoding; the table holds only literal strings.
                builder.append(utmParam[1]).append('=').append(utmParam[2]);
            }
        }

        final String result = builder.toString();
        Logger.d("out=" + result);
        return result;
    }

    /**
     * UTMパラメータをMapにputする.
     *
     * @param map   追加先のMap
     * @param utmCampaign  UTMキャンペーン
     */
    public static void putUtmParams(
            @NonNull final Map<String, String> map,
            @NonNull final UtmCampaign utmCampaign) {

        for (final String[] utmParam : UTM_PARAMS) {
            if ((utmParam[0] == null) || utmParam[0].equals(utmCampaign.value)) {
                // Existing entries under the same UTM keys are overwritten.
                map.put(utmParam[1], utmParam[2]);
            }
        }
    }

}
