/*
 * Builds a counting-tag GET URL and optionally requests it. The URL is assembled from a fixed
 * parameter table, the current GMT time, a random number, a per-install id, the member number, app
 * version and location, and the OS release. noSend and send both delegate to sendRtTag: noSend
 * forces the test table and URL and only returns the string, while send picks them by isDebbug and
 * issues the request. The install id is created once and kept under "key_rt_appuu" in default
 * preferences.
 */
package jp.co.norvolin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * CountingTagUtil.java
 *
 * カウンティングタグに関するユーティリティクラス.
 */
public class CountingTagUtil {

    /**
     * Both base URLs end in '?', so the first table entry, which has no '&', follows directly.
     */
    private static final String URL_RT_TAG = "https://sp.carrier.example/common/img/rtam.gif?";
    private static final String URL_RT_TAG_TEST = "https://www.carrier.example/common_rn/img/rtam.gif?";

    //本番用
    private static final String[][] RT_PARAMS={
        {"rtprotocol=","https:"}
        ,{"&rthost=","sp.carrier.example"}
        ,{"&rtpath=","appli/rtam/"}//各アプリのディレクトリ
        ,{"&rtrhost=",""}
        ,{"&rtrpath=",""}
        ,{"&rtflash_version=",""}
        ,{"&rttime=",""}
    };
    //テスト用
    private static final String[][] RT_PARAMS_TEST={
        {"rtprotocol=","https:"}
        ,{"&rthost=","www.carrier.example"}
        ,{"&rtpath=","rtam/"}//各アプリのディレクトリ
        ,{"&rtrhost=",""}
        ,{"&rtrpath=",""}
        ,{"&rtflash_version=",""}
        ,{"&rttime=",""}
    };

    //0.XXXXXXXXXXXXXXXXX　17桁のランダム値
    public static String makeRtRand(){
        // Each digit is Math.random()*10 truncated to 0 to 9, giving "0." followed by exactly 17
        // digits.
        StringBuilder rtRand =new StringBuilder("0.");
        for(int i=0;i<17;i++){
            rtRand.append((int)(Math.random()*10));
        }
        return rtRand.toString();
    }


    // URLエンコード
    public static String urlEncode(String strURL) {
        try {
            // Same encoding as CommonUtil.urlEncode: Shift_JIS bytes, with spaces written as %20.
            strURL = URLEncoder.encode(
                strURL, "Shift_JIS"); // エンコード
            strURL = strURL.replace("+", "%20"); // 半角スペースは+から%20に変換
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return strURL;
    }

    //カウンティングタグ送信
    public static String noSend(Context context,String memberNo,String appVersion,String appRevision,String appLocation ){
        // Test table and URL with isSend false: the URL is built and returned but never requested.
        return sendRtTag(context,memberNo,appVersion,appRevision,appLocation ,true,false);
    }
    public static String send(Context context,String memberNo,String appVersion,String appRevision,String appLocation,boolean isDebbug ){
        return sendRtTag(context,memberNo,appVersion,appRevision,appLocation ,isDebbug,true);
    }

    public static String sendRtTag(Context context,String memberNo,String appVersion,String appRevision,String appLocation,boolean isDebbug ,boolean isSend){
        // The parameter table and base URL always switch together on isDebbug.
        String[][] rtParams=(isDebbug?RT_PARAMS_TEST:RT_PARAMS);
        String sendUrl=(isDebbug?URL_RT_TAG_TEST:URL_RT_TAG);

        // A seven-character member number gets two leading zeros ("1234567" becomes "001234567");
        // other lengths pass through, and null is appended as the text "null".
        if(memberNo!=null&&memberNo.length()==7){
            memberNo="00"+memberNo;
        }

        //設定値取得
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);

        //カウンティングタグURL作成
        //baseURL
        StringBuilder sbUrl=new StringBuilder();
        sbUrl.append(sendUrl);

        //必須のパラメータ
        for(String[] param:rtParams){
            // The last entry, rttime, has an empty value, so the encoded timestamp appended next
            // becomes its value.
            sbUrl.append(param[0]);
            sbUrl.append(param[1]);
        }

        //現在時間の付加GMT()
        TimeZone tz = TimeZone.getTimeZone("GMT");
        // Locale.US keeps the day and month names in English and GMT fixes the zone, so "EEE, dd
        // MMM yyyy HH:mm:ss z" ends in "GMT".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",Locale.US);
        sdf.setTimeZone(tz);
        //現在時間を自動的に出力
        Date date=new Date();
        // After encoding, spaces become %20, commas %2C and colons %3A inside the query.
        sbUrl.append(urlEncode(sdf.format(date)));

        //Rand
        sbUrl.append("&rtrand=").append(makeRtRand());

        //AppUser ID:1度生成するとそのまま固定値
        StringBuilder clientId =new StringBuilder("AppUU=");
        // On first use, the id is the current epoch milliseconds, stored with a synchronous commit
        // and reused afterwards. In the Postdata value, parts are joined by underscores, and
        // appVersion and appRevision are concatenated with no separator.
        String clientIdStr=mSharedPreference.getString("key_rt_appuu", null);
        if(clientIdStr==null){
            clientIdStr=String.valueOf(new Date().getTime());//現在日時のミリ秒をセット
            mSharedPreference.edit().putString("key_rt_appuu", clientIdStr).commit();
        }

        //会員番号、バージョン、OS付加
        sbUrl.append("&MemberNo=")
        .append(memberNo)
        .append("&Postdata=")
        .append(clientId.append(clientIdStr)).append("_AppVer=").append(appVersion).append(appRevision).append("_AppLoc=").append(appLocation).append("_AppOS=Android").append(Build.VERSION.RELEASE).toString();

        //sender
        HttpClient client = new DefaultHttpClient();
        // Any exception from URI parsing or execution is ignored and the response is not read; the
        // built URL is returned either way.
        if(isSend){
            try {
                HttpGet get = new HttpGet(new URI(sbUrl.toString()));
                client.execute(get);
            } catch (Exception e) {
            }
        }
        return sbUrl.toString();
    }
}
