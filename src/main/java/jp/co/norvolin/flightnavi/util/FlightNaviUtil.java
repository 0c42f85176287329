/*
 * Static helpers that check network state and whether the current Wi-Fi SSID is one of the
 * in-flight names in FlightNaviConst, match a URL against the return-to-module list, save date
 * stamps, read asset text and zero-pad number strings. isGogoinflightConnected checks connectivity
 * first, reads the SSID only if connected, and then compares it by exact equality through
 * containsEqual. Date stamps are saved through SharedPreferencesManager, and
 * updateLastConfirmDatetime also updates the last start date.
 */
package jp.co.norvolin.flightnavi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**  
 * 汎用的なメソッド群を集約するクラス。
 *
 */

public class FlightNaviUtil {

	/**
	 * Returns true only when an active network exists and reports itself connected; no active
	 * network gives false.
	 */
	public static boolean isConnectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null) {
			return info.isConnected();
		} else {
			return false;
		}
	}
	
	/**
	 * gogoinflightに接続していればtrue, していなければfalse
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGogoinflightConnected(final Context context) {

		// Without a connected network the SSID is never read and the answer is false.
		if(!isConnectedNetwork(context)){
			return false;
		}
		
		// May be null if reading the Wi-Fi info fails; no name in WIFI_SSID_GOGOINFLIGHT is null,
		// so containsEqual then returns false.
		String ssid = getConnectedWifiSSID(context);
		Logger.d("SSID=" + ssid);
		
		return containsEqual(FlightNaviConst.WIFI_SSID_GOGOINFLIGHT, ssid);
	}

	/**
	 * Android reports an SSID wrapped in double quotes, so every quote is removed, e.g.
	 * "gogoinflight" becomes gogoinflight; any exception, such as a null manager or info, is
	 * logged and gives null.
	 */
	private static String getConnectedWifiSSID(final Context context) {
        try {
            Context        applicationContext        = context.getApplicationContext();
            WifiManager    wifiManager               = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo       wifiInfo                  = wifiManager.getConnectionInfo();
            String SSID = wifiInfo.getSSID();

            // StringUtils.replace returns null for a null SSID instead of throwing.
            return StringUtils.replace(SSID, "\"", "");

        } catch (Exception e) {
            Logger.d(e);
            return null;
        }

	}

	/**
	 * 指定したURLが内部的にモジュールに帰るものだったらtrueを返す
	 * フラグメントとクエリパラメータ部分は無視
	 * @param url
	 * @return
	 */
	public static boolean isUrlToReturnToModule(final String url) {
		
		if(url == null){
			return false;
		}
		
		return ArrayUtils.contains(FlightNaviConst.URLS_TO_RETURN_TO_MODULE, removeQueryAndFragmentFromUrl(url));
	}
	
	
	/* URLからクエリパラメータとフラグメント部分を削除する。ない場合はそのままの文字列を返す */
	private static String removeQueryAndFragmentFromUrl(final String urlString) {
		Logger.d("in=" + urlString);
		String result = urlString;
		// Cuts at the first '?' or '#', whichever comes first, so a/b#x?y gives a/b; when neither
		// appears the index is -1 and the input is returned unchanged.
		int index = StringUtils.indexOfAny(urlString, new char[]{'?','#'});
		if(index != -1){
			result = urlString.substring(0, index);
		}
		// どちらもないときは、URLそのまま
		Logger.d("out=" + result);
		return result;
	}


	/**
	 * 前回起動日の保存データを更新する。
	 * @param context
	 */
	public static void updateLastStartDate(Context context) {
		Calendar cal = Calendar.getInstance();
		// Gives eight digits, year then month then day with no separators, in the device's default
		// time zone.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String nowDay = dataFormat.format(cal.getTime());
		SharedPreferencesManager.setLastStartDate(context, nowDay);
	}

	/**
	 * Saves the current time in a Japanese year-month-day form with a 24-hour hour:minute, then
	 * also refreshes the last start date, which reads the clock again through its own Calendar.
	 */
	public static void updateLastConfirmDatetime(final Context context) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dataFormat;
		dataFormat = new SimpleDateFormat("yyyy'年'MM'月'dd'日' HH':'mm", Locale.getDefault());
		String nowDay = dataFormat.format(cal.getTime());
		SharedPreferencesManager.setLastConfirmDate(context, nowDay);

		//前回起動日時も更新
		updateLastStartDate(context);
	}

	/**
	 * 端末のAPIレベルを返す
	 * @return
	 */
	public static int getDeviceAPILevel() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * デバッグ可能なビルドかどうかの情報を取得
	 * 
	 * @param context
	 * @return true:デバック中　false: デバック中でない 
	 */
	private static boolean isDebbug(final Context context) {
		// Reads the app's own ApplicationInfo and tests the FLAG_DEBUGGABLE bit; if the package
		// lookup fails, the build counts as not debuggable.
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			// デバックは行っていない
			return false;
		}
		return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
	}

	
	public static boolean isBlank(final String text) {
		// Unlike StringUtils.isBlank, a string of only spaces is not blank here; only null and the
		// empty string are.
		return text == null || "".equals(text);
	}

	/**
	 * assetsのファイルから文字列を取得する
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static String getAssetsDataString(final Context context, final String path) {
		// Defaults the charset to Shift_JIS.
		return getAssetsDataString(context, path, "Shift_JIS");
	}
	
	/**
	 * assetsのファイルから文字列を取得する
	 * 
	 * @param context
	 * @param path
	 * @param charset
	 * @return
	 */
	public static String getAssetsDataString(final Context context, final String path, final String charset) {
		// Reads the whole asset line by line and joins the lines with no separator, so line breaks
		// are dropped; a missing file, an unsupported charset or a read error gives null.
		Resources r = context.getResources();
		BufferedReader br = null;
		InputStream is = null;
		try {
			is = r.getAssets().open(path);
			br = new BufferedReader(new InputStreamReader(is, charset));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				builder.append(line);
			}
			return builder.toString();
		} catch (IOException e) {
			return null;
		} finally {
			// Closing is best-effort: exceptions from close are swallowed so they cannot replace
			// the returned value.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * ゼロ埋めを行う
	 * @param digit
	 * @param filLength
	 * @return
	 */
	public static String filZero(final int digit, final int filLength) {
		// Pads on the left, e.g. 5 with length 3 gives 005; -7 with length 3 gives -007, because
		// the sign is not counted.
		return filZero(String.valueOf(digit), filLength, false);
	}

	/**
	 * ゼロ埋めを行う(適切な数字かどうかは吟味しない)
	 * 符号(+,-)は一番頭に来るようにする。
	 * @param sNum		文字列
	 * @param filLength	目標length
	 * @param endFill	後から埋めるか true:後ろからフィルを行う
	 * @return
	 */
	public static String filZero(final String sNum, final int filLength, final boolean endFill) {
		// The target length counts digits only, not the sign: -7 with length 3 becomes -007, and
		// 12 with length 3 and endFill gives 120. An empty sNum throws from substring(0, 1), and a
		// string already at the length or longer comes back unchanged.
		StringBuilder builder = new StringBuilder();
		// uLeft - まずは+,-の判定。頭から1文字だけ取得
		String uLeft = sNum.substring(0, 1);
		if (uLeft.equals("+") ||
				uLeft.equals("-")) {
			// 符号を除いた部分を設定し、符号は最後に頭へ付け直す
			builder.append(sNum.substring(1));
		} else {
			// 符号なし
			uLeft = "";
			// そのまま文字列設定
			builder.append(sNum);
		}
		// The counter starts at the unsigned length and each pass adds one zero, so filLength
		// minus that length zeros are added.
		for (int i=builder.length(); i < filLength; i++) {
			if (endFill) {
				builder.append("0");
			} else {
				builder.insert(0, "0");
			}
		}
		builder.insert(0, uLeft);
		return builder.toString();
	}

	/**
	 * Linear search with Objects.equals, so a null target matches only a null element; a null or
	 * empty array gives false.
	 */
	private static <T> boolean containsEqual(@Nullable final T[] items, @Nullable final T target) {
		if(items == null || items.length == 0){
			return false;
		}
		for(T item: items) {
			if( Objects.equals(item, target) ){
				return true;
			}
		}
		return false;
	}

}
