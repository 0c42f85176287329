/*
 * Decides whether a campaign described by a parsed CampaignDTO should be shown, and builds strings
 * from its fields. isShowCampaign chains the checks: a preference switch, the cached DTO from
 * getCampaignDTO, the date window from isAvailableDate, the minimum version from
 * isAvailableAppVersion, then the confirmation preferences. The parsed DTO is held in one static
 * field shared by all callers; createCampaignDTO replaces it, getCampaignDTO reuses it and
 * clearCampaignDTO drops it. The smaller helpers compare nullable strings, join text and derive a
 * local logo file name, and CampaignHandler uses equals and appendList while parsing.
 */
package jp.co.norvolin.campaign.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.norvolin.campaign.dto.CampaignDTO;
import jp.co.norvolin.campaign.xml.CampaignXmlParser;
import jp.co.norvolin.common.DefaultSharedPreferencesManager;
import jp.co.norvolin.constant.DefaultConstants;
import jp.co.norvolin.util.Logger;

public class CampaignUtil {
    private static final String LOG_TAG = "campaign log";

    /**
     * Cache of the last parsed campaign; getCampaignDTO returns it whatever path is passed, so a
     * different file only takes effect after clearCampaignDTO or createCampaignDTO.
     */
    private static CampaignDTO campaignDto = null;

    /**
     * True only when now lies inclusively between the ExpireDate value, used as the start, and the
     * ExpirationDate value, used as the end; if either date fails to parse the result is false.
     */
    public static boolean isAvailableDate(CampaignDTO campaignDTO) {
        Date expireDate = CampaignUtil.parseDate(campaignDTO.getExpireDate());
        Date expirationDate = CampaignUtil.parseDate(campaignDTO.getExpirationDate());

        if (expireDate == null || expirationDate == null) {
            return false;
        }

        long currentTime = (new Date()).getTime();
        long startDate = expireDate.getTime();
        long endDate = expirationDate.getTime();

        if (startDate <= currentTime && currentTime <= endDate) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the running app's version is at least the campaign's minimum. Both versions become
     * three numbers compared slot by slot from the left, and the first differing slot decides.
     * Example: app 2.5.0 against minimum 2.4.9 differs at the second slot, 4 < 5, so true; equal
     * versions run the whole loop and also give true.
     */
    public static boolean isAvailableAppVersion(CampaignDTO campaignDTO, Context context) {
        int[] currentAppVersion = CampaignUtil.version2intArray(CampaignUtil.getAppVersion(context));
        int[] limitedVersion = CampaignUtil.version2intArray(campaignDTO.getAppVersion());

        // A -1 in the first slot marks a version that was null or not numeric, and then the
        // campaign is not shown.
        if (currentAppVersion[0] == -1 || limitedVersion[0] == -1) {
            return false;
        }

        for (int cnt = 0, leng = currentAppVersion.length; cnt < leng; cnt++) {
            if (limitedVersion[cnt] < currentAppVersion[cnt]) {
                return true;
            }
            else if (limitedVersion[cnt] > currentAppVersion[cnt]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Null-aware equality: two nulls are equal, and a null against a non-null is not.
     */
    public static boolean equals(String src, String dest) {
        if (src == null && dest == null) {
            return true;
        } else if (src == null) {
            return false;
        } else {
            return src.equals(dest);
        }
    }

    private static Date parseDate(String dateString) {
        Date date = null;

        // Expects fourteen digits, year through second, with no separators; text that does not
        // parse is logged and gives null.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);

        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            Logger.error(LOG_TAG, e);
        }

        return date;
    }

    private static String getAppVersion(Context context) {
        String version = null;

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(LOG_TAG, e);
        }

        return version;
    }

    /**
     * Splits on dots into exactly three ints: missing parts become 0 and parts beyond the third
     * are ignored, so "2.5" gives [2, 5, 0]. A null string or any non-numeric part among the first
     * three gives [-1, -1, -1].
     */
    private static int[] version2intArray(String versionString) {
        int[] apiVersion = new int[3];

        if (versionString == null) {
            Arrays.fill(apiVersion, -1);
            return apiVersion;
        }

        String[] str = versionString.split("\\.");

        try {
            int len = str.length;
            for (int i = 0; i < 3; i++) {
                if (i < len) {
                    apiVersion[i] = Integer.parseInt(str[i]);
                } else {
                    apiVersion[i] = 0;
                }
            }
        } catch (NumberFormatException e) {
            Arrays.fill(apiVersion, -1);
            return apiVersion;
        }

        return apiVersion;
    }

    public static boolean isMultiAppCampaign(CampaignDTO campDto) {
        if (campDto == null) {
            return false;
        }

        List<Map<String, String>> appliList = campDto.getAppliList();
        // One Android entry collected by the parser is already enough for this to be true.
        return appliList.size() >= 1;
    }

    public static String makeCampaignPageUrl(CampaignDTO campaignDTO) {
        StringBuilder urlStr = new StringBuilder(campaignDTO.getReferenceUrl());
        String paramStr = campaignDTO.getParamter();

        // The query separator is added only for a non-empty parameter, so a blank one leaves the
        // reference URL unchanged.
        if (paramStr != null && paramStr.length() > 0) {
            urlStr.append("?").append(paramStr);
        }

        return urlStr.toString();
    }

    /**
     * Joins the pieces with no separator; CampaignHandler uses it to rebuild Title and Message
     * text that SAX delivered in chunks.
     */
    public static String appendList(String[] texts) {

        if (texts == null || texts.length == 0) {
            return "";
        }
        else if (texts.length == 1) {
            return texts[0];
        }

        StringBuilder sb = new StringBuilder();
        for (String text : texts) {
            sb.append(text);
        }

        return sb.toString();
    }

    public static String getLogoFileName(String remoteLogoUrl) {
        if (remoteLogoUrl == null || remoteLogoUrl.equals("")) {
            return null;
        }

        // Keeps the last path segment and prefixes it, so "img/logo.png" becomes "cpn_logo.png".
        String[] str = remoteLogoUrl.split("/");

        StringBuilder localLogoFileName = new StringBuilder("cpn_");
        localLogoFileName.append(str[str.length - 1]);

        return localLogoFileName.toString();

    }

    /**
     * Always reparses and replaces the shared cache, even when a DTO is already held.
     */
    public static CampaignDTO createCampaignDTO(Context context, String filePath) {
        campaignDto = CampaignXmlParser.parse(context, filePath);
        return campaignDto;
    }

    public static CampaignDTO getCampaignDTO(Context context, String filePath) {
        if (campaignDto != null) {
            return campaignDto;
        }
        // A missing file makes the parser return null, which leaves the cache empty, so the next
        // call tries again.
        campaignDto = CampaignXmlParser.parse(context, filePath);
        return campaignDto;
    }

    public static void clearCampaignDTO() {
        campaignDto = null;
    }

    public static boolean isShowCampaign(Context context, String campaignFilePath) {
        boolean flag = DefaultSharedPreferencesManager.getPreference(context, DefaultConstants.SHOW_CAMPAIGN_FLAG, false);

        if (flag == false) {
            return false;
        }

        CampaignDTO campDto = getCampaignDTO(context, campaignFilePath);
        if (campDto == null) {
            return false;
        }

        if (isAvailableDate(campDto) == false ||
            isAvailableAppVersion(campDto, context) == false) {
            return false;
        }

        // A first-install campaign is suppressed once the first-install confirmation flag has been
        // recorded.
        if (campDto.isFirst()) {
            flag = DefaultSharedPreferencesManager.getPreference(
                context,
                DefaultConstants.CONFIRM_FIRST_INSTALL_CAMPAIGN_FLAG,
                false
            );

            if (flag) {
                return false;
            }
        }

        // Last check: the campaign is shown only while the general confirmation flag is still
        // false.
        flag = DefaultSharedPreferencesManager.getPreference(context, DefaultConstants.CONFIRM_CAMPAIGN_FLAG, false);
        return flag == false;
    }
}
