/*
 * Decides whether the campaign dialog should appear, and records when it was shown.
 * isShowCampaignDialog needs the show flag to be true (it defaults to false when absent) and the
 * confirm flag to be unset. It also needs the current time to fall inside a fixed window built
 * from two 14-digit constants. saveShowedPreference clears the show flag, so later checks return
 * false until something sets that flag again.
 */
package jp.co.norvolin.flightnavi.campaign;

import android.content.Context;

import java.text.ParseException;
import java.util.Date;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.util.DateTimeUtil;

import org.apache.commons.lang3.time.DateUtils;

/**
 * キャンペーン情報を登録した場合に使用するユーティリティです。
 *
 */
public class CampaignUtil {


    /** キャンペーンID */
    public static final String CAMPAIGN_ID = "00000002";
    /** キャンペーンURL */
    public static final String CAMPAIGN_URL = "https://www.airline.example/k-tai/campaign/fnavi_cp_info/kejdifolg.html";

    /** キャンペーンIDを保存したパラメータ名 */
    public static final String KEY_CAMPAIGN_ID = "key_campaign_id";
    /** キャンペーンを表示したかを保存したパラメータ名 */
    public static final String KEY_SHOW_CAMPAIGN_DIALOG_FLAG = "key_show_campaign_dialog_flag";
    /** キャンペーンを表示した日付を保存したパラメータ名 */
    public static final String KEY_SHOW_CAMPAIGN_DATE = "key_show_campaign_date";
    /** キャンペーンの強制表示を抑止するかを保存したパラメータ名 */
    public static final String KEY_CONFIRM_CAMPAIGN_FLAG = "key_confirm_campaign_flag";

    /** キャンペーン表示 */
    public static boolean isShowCampaignDialog(Context context) {
        // A missing show-flag key reads as false, so nothing is shown until something stores true.
        if (false == SharedPreferencesManager.getPreference(
                context, KEY_SHOW_CAMPAIGN_DIALOG_FLAG, false)) {
            return false;
        }

        if (SharedPreferencesManager.getPreference(
                context, KEY_CONFIRM_CAMPAIGN_FLAG, false)) {
            return false;
        }

        // The window starts at EXPIRE_DATE and ends at EXPIRATION_DATE. If either one fails to
        // parse, the method returns false.
        Date beginDate = parseDate(EXPIRE_DATE);
        Date endDate  = parseDate(EXPIRATION_DATE);
        if (beginDate != null && endDate != null) {
            if (beginDate != null && endDate != null) {
                long now = new Date().getTime();
                long begin = beginDate.getTime();
                long end = endDate.getTime();
                // Both ends are inclusive, so a current time exactly equal to begin or end still
                // shows the campaign.
                if (begin > now || now > end) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    private static final String EXPIRATION_DATE = "20150228235959"; // 有効期限
    private static final String EXPIRE_DATE = "20141215000000"; // 表示開始日時
    private static final String[] DATE_PATTERN = new String[] {
            "yyyyMMddHHmmss"
    };

    /**
     * Parses a year-to-second string of 14 digits with Commons Lang DateUtils in the default time
     * zone. A ParseException is swallowed and the method returns null.
     */
    public static Date parseDate(String str) {
        Date date = null;
        try {
            date = DateUtils.parseDate(str, DATE_PATTERN);
        } catch (ParseException e) {
            // do nothing. ignore
        }
        return date;
    }

    /** キャンペーンを表示した日付を保存した後に表示しないようにフラグを設定します。 */
    public static void saveShowedPreference(Context context) {
        // The show flag is cleared first, then today's value from DateTimeUtil.getToday is stored
        // under KEY_SHOW_CAMPAIGN_DATE.
        SharedPreferencesManager.setPreference(context, KEY_SHOW_CAMPAIGN_DIALOG_FLAG, false);
        SharedPreferencesManager.setPreference(context, KEY_SHOW_CAMPAIGN_DATE, DateTimeUtil.getToday());
    }
}
