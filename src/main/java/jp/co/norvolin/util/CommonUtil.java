/*
 * Static helpers for an Android app: network and package queries, day stamps kept in default
 * shared preferences, and version checks. checkVersion compares the version stored under
 * "key_application_version" with the installed versionName from getAppVersion, then stores the new
 * value and removes the "agree" flag when they differ. isMostRecentVersion converts both version
 * strings into three-int arrays with version2intArray and compares them one component at a time.
 * updateLastConfirmDatetime writes the minute-level confirm stamp and then calls
 * updateLastStartDate, so one call refreshes both stamps.
 */
package jp.co.norvolin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.norvolin.common.DefaultSharedPreferencesManager;

/**
 * CommonUtil.java
 *
 * 共通利用するユーティリティクラス.
 */
public class CommonUtil {

    //ネットワーク接続状態の取得をします.
    public static boolean isConnectedNetwork(Context context){
        ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        // With no active network the info is null, so the result stays false instead of throwing.
        if(con.getActiveNetworkInfo() != null) {
            isConnected = con.getActiveNetworkInfo().isConnected();
        }
        return isConnected;
    }


    //起動情報の取得日付を更新します.
    @SuppressLint("SimpleDateFormat")
    public static void updateLastStartDate(Context context){
        Calendar calStart = Calendar.getInstance();
        // Gives an eight-digit day stamp (year, month, day, no separators) in the default time
        // zone.
        SimpleDateFormat sdfStart = new SimpleDateFormat("yyyyMMdd");
        DefaultSharedPreferencesManager.setLastStartDate(context,sdfStart.format(calStart.getTime()));
    }


    //起動情報を更新します.
    @SuppressLint("SimpleDateFormat")
    public static void updateLastConfirmDatetime(Context context){
        Calendar calLastConfirm = Calendar.getInstance();
        // The kanji and colon are quoted literals; HH is the 24-hour clock and there are no
        // seconds.
        SimpleDateFormat sdfLastConfirm = new SimpleDateFormat("yyyy'年'MM'月'dd'日' HH':'mm");

        //最終起動確認日の入力
        DefaultSharedPreferencesManager.setLastConfirmDate(context, sdfLastConfirm.format(calLastConfirm.getTime()));

        // Refreshing the day stamp here means callers need only this method to update both values.
        updateLastStartDate(context);
    }


    //コンボボックスの値から、
    //配列のindex値を返す.
    public static int getListIndexFromValue(String[] list,Object value){
        // Linear scan that returns the first matching index; value must be non-null for toString.
        // With list {"A","B"}, "B" gives 1, and an unmatched "C" gives 0, the same as a match on
        // the first entry.
        for(int i = 0 ; i < list.length ; i++){
            if(value.toString().equals(list[i])){
                return i;
            }
        }
        return 0;
    }


    //デバイスのAPIレベルを取得.
    public static int getDeviceAPILevel(){
        return Build.VERSION.SDK_INT;
    }


    //デバッグモードかを検索.
    public static boolean isDebbug(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = null;
        try {
            // Flags 0 requests no extra info; only the flags field is read.
            app = pm.getApplicationInfo(
                    context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the app is reported as not debuggable.
            return false;
        }
        final int AC_MASK = ApplicationInfo.FLAG_DEBUGGABLE;
        // Bit test: true only when FLAG_DEBUGGABLE is set in the application flags.
        if((app.flags & AC_MASK) == AC_MASK) {
            return true;
        } else {
            return false;
        }
    }


    // 空文字チェック
    public static boolean isBlank(String str){
        // Only null and the zero-length string count as blank; " " returns false.
        if(str == null || "".equals(str)){
            return true;
        }
        return false;
    }


    /**
     * アプリケーションのバージョン名を取得します.
     *
     * @return アプリケーションのバージョン名
     */
    public static String getAppVersion(Context context) {
        String appVersion;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            // On failure the result is null, which version2intArray turns into {-1,-1,-1}.
            appVersion = null;
        }
        return appVersion;
    }


    // バージョンをチェックし、変わっていれば同意状態をクリアします.
    public static void checkVersion(Context context) {
        // The default "" means no version has been stored yet.
        String preAppVersion=DefaultSharedPreferencesManager.getPreference(context,"key_application_version"
                , "");
        String cuurentAppVersion = CommonUtil.getAppVersion(context);
        // バージョンが変わっていたら保存し直します
        if(preAppVersion.equals("") || !preAppVersion.equals(cuurentAppVersion)){
            DefaultSharedPreferencesManager.setPreference(context,"key_application_version",cuurentAppVersion);
            // チェックをクリアします
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("agree").commit();
        }
    }


    // URLエンコード
    public static String urlEncode(String strURL) {
        try {
            // URLEncoder uses form encoding, turning a space into '+'; a literal '+' is already
            // %2B, so the next replace touches only spaces.
            strURL = URLEncoder.encode(strURL, "Shift_JIS"); // エンコード
            strURL = strURL.replace("+", "%20"); // 半角スペースは+から%20に変換
        } catch (UnsupportedEncodingException e) {
            // If the Shift_JIS charset is unavailable, the result is null.
            return null;
        }

        return strURL;
    }

    /**
     * ターゲットアプリケーションがインストールされているかどうかをチェックします.
     *
     * @param context アプリケーションのコンテキスト
     * @param packageName ターゲットアプリケーションのパッケージ名
     * @return {@code true}:アプリケーションがインストールされている<br>
     *          {@code false}:アプリケーションがインストールされていない
     */
    public static boolean isInstalled(Context context, String packageName) {
        // Matches by exact package name against every installed application; GET_META_DATA loads
        // meta-data that this check never reads.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * アプリケーションのバージョンが、指定のバージョン以上かどうかをチェックします.
     *
     * @param context アプリケーションのコンテキスト
     * @param targetVersion チェック対象のバージョン
     * @return {@code true}:アプリケーションが最新のバージョン<br>
     *          {@code false}:アプリケーションが最新のバージョンではない
     */
    public static boolean isMostRecentVersion(Context context, String targetVersion){
        // Example: target "2.1" becomes {2,1,0} and app "2.0.5" becomes {2,0,5}; index 0 is equal
        // and index 1 has 0 < 1, so the result is false.
        int[] ver = version2intArray(targetVersion);
        int[] version = version2intArray(getAppVersion(context));

        // Check target Version
        if(ver[0] == -1){
            // An unparsable or null target version imposes no requirement.
            return true;
        }

        if(version[0] == -1){
            // If the app's own version cannot be read or parsed, it is treated as older.
            return false;
        }

        // Stays true when all three components are equal, so an equal version counts as recent.
        boolean result = true;

        int size = ver.length;
        // The first differing component decides; both arrays always have length 3.
        for(int i = 0 ; i < size ; i++){
            if(version[i] < ver[i]){
                result = false;
                break;
            }

            if(version[i] > ver[i]){
                result = true;
                break;
            }
        }

        return result;
    }

    // バージョン文字列を3つの数値の配列に変換します。
    // 変換に失敗した場合は、全て-1がセットされます。
    private static int[] version2intArray(String strVersion){
        // Always exactly three slots, so callers can index 0 to 2 without a length check.
        int[] ver = new int[3];

        // null check
        if(strVersion == null){
            Arrays.fill(ver,  -1);
            return ver;
        }

        String[] verStr = strVersion.split("\\.");
        try{
            int len = verStr.length;
            for(int i = 0 ; i < 3 ; i++){
                if(i < len){
                    ver[i] = Integer.parseInt(verStr[i]);
                }else{
                    ver[i] = 0;
                }
            }
        }catch(NumberFormatException e){
            // This overwrites any slots already parsed, so callers need to check only index 0 for
            // -1.
            Arrays.fill(ver,  -1);
        }

        return ver;
    }
}
