package jp.co.norvolin.flightnavi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.norvolin.flightnavi.FlightNaviApplication;
import jp.co.norvolin.flightnavi.util.CryptUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;

/**
 * アプリ共通の設定値の取得、保存を行う。
 *
 * 一つのアプリ内の複数のクラスから呼び出せるため、全クラスで同じ値を利用できる。
 *
 */
public class SharedPreferencesManager {
	
	/**
	 * String設定保存
	 */
	public static void setPreference(Context context, String key, String value) {
		
		// commit() writes to disk synchronously before returning. Its boolean result is ignored,
		// so a failed write is not reported to the caller.
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putString(key, value).commit();
	}
	
	/**
	 * int設定保存
	 */
	public static void setPreference(Context context, String key, int value) {
		
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putInt(key, value).commit();
	}
	
	/**
	 * boolean設定保存
	 */
	public static void setPreference(Context context, String key, boolean value) {
		
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * long設定保存
	 */
	public static void setPreference(Context context, String key, long value) {
		
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putLong(key, value).commit();
	}

	
	/**
	 * String設定取得
	 */
	public static String getPreference(Context context, String key,
			String defaultValue) {
		
		// Each getter must match the type the key was stored with. Reading a key saved by another
		// putXxx throws ClassCastException instead of returning the default.
		return PreferenceManager.getDefaultSharedPreferences(context)
			.getString(key, defaultValue);
	}
	
	/**
	 * int設定取得
	 */
	public static int getPreference(Context context, String key,
			int defaultValue) {
		
		return PreferenceManager.getDefaultSharedPreferences(context)
			.getInt(key, defaultValue);
	}
	
	/**
	 * boolean設定取得
	 */
	public static boolean getPreference(Context context, String key,
			boolean defaultValue) {
		
		return PreferenceManager.getDefaultSharedPreferences(context)
			.getBoolean(key, defaultValue);
	}
	
	/**
	 * long設定取得
	 */
	public static long getPreference(Context context, String key,
			long defaultValue) {
		
		return PreferenceManager.getDefaultSharedPreferences(context)
			.getLong(key, defaultValue);
	}
	
	/**
	 * SharedPreferencesを取得
	 */
	private static SharedPreferences getSp() {
		
		// Uses the application context, so the private helpers below need no Context argument.
		// They read and write the same default preferences file as the Context-based methods.
		return PreferenceManager.getDefaultSharedPreferences(FlightNaviApplication.getContext());
	}
	
	/**
	 * SharedPreferences.Editorを取得
	 */
	private static SharedPreferences.Editor getEd() {
		return getSp().edit();
	}


	/**
	 * boolean型をSharedPreferencesに保存
	 */
	private static void putBoolean(String key, boolean value) {
		// apply() writes asynchronously, unlike the commit() used by the public setters.
		getEd().putBoolean(key, value).apply();
	}
	/**
	 * boolean型をSharedPreferencesから取得
	 */
	private static boolean getBoolean(String key, boolean defaultValue) {
		return getSp().getBoolean(key, defaultValue);
	}
	
	/**
	 * Eco-On画面からEco-Localに切り替わったかどうか
	 */
	public static boolean isBeforeEcoLocalEcoSwitched() {
		return getBoolean("before_eco_key_local_eco_switch", false);
	}
	
	/**
	 * セッティングの無効なキーを削除
	 */
	public static void cleanDisusedKeys() {
		// All removals go into one editor and are written with a single apply(). An empty
		// DISUSED_KEYS list still applies, with no change.
		SharedPreferences.Editor ed = getEd();
		for (String disusedKey : FlightNaviConst.DISUSED_KEYS) {
			ed.remove(disusedKey);
		}
		ed.apply();
	}



	/**
	 * メンバー番号を取得する
	 */
	public static String getMemberNo(Context context) {
		String memberNo = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"member_number", "");
		// A blank stored value is returned as is, without decoding. An absent key therefore yields
		// "" rather than a decode result.
		if (FlightNaviUtil.isBlank(memberNo)) {
			return memberNo;
		}
		// The decoded bytes become a String through the platform default charset.
		return new String(CryptUtil.decode(context, memberNo));
	}
	
	/**
	 * パスワードを取得する
	 * @param context
	 * @return
	 */
	public static String getPassword(Context context) {
		// Same layout as getMemberNo, but for the "member_password" key.
		String baseId = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"member_password", "");
		if (FlightNaviUtil.isBlank(baseId)) {
			return baseId;
		}
		return new String(CryptUtil.decode(context, baseId));
	}
	
	/**
	 * 本人認証が出来ているかどうかを取得する。
	 */
	public static boolean hasMemberInfo(Context context) {
		// Counts as authenticated only when both the decoded member number and the password are
		// non-blank.
		if (FlightNaviUtil.isBlank(getMemberNo(context))
			|| FlightNaviUtil.isBlank(getPassword(context))) {
			return false;
		}
		return true;
	}

	/**
	 * 本人閲覧だけされているかチェックする
	 * @param context コンテキスト
	 * @return 閲覧
	 */
	public static boolean hasMemberNonPassword(Context context) {
		// True only for the state where a member number is stored but the password is blank.
		if (!FlightNaviUtil.isBlank(getMemberNo(context))
			&& FlightNaviUtil.isBlank(getPassword(context))) {
			return true;
		}
		return false;
	}
	
	/**
	 * 本人認証時の認証KEYを取得する。
	 */
	public static String getAuthKey(Context context) {
		// Unlike the member number and password, the auth key is stored and returned without
		// CryptUtil encoding.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"member_authkey", "");
	}

	/**
	 * メンバー情報を保存する。（暗号化）
	 */
	public static void setMemberInfo(Context context, String memberNo, String password) {
		// Both encoded values go through one editor and one commit(), so they are written
		// together.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("member_number",
				new String(CryptUtil.encode(context, memberNo)));
		editor.putString("member_password",
				new String(CryptUtil.encode(context, password)));
		editor.commit();
	}
	
	/**
	 * 本人認証時の認証KEYを保存する
	 */
	public static void setAuthKey(Context context, String authKey){
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putString("member_authkey", authKey).commit();
	}

	/**
	 * メンバー情報全クリアする
	 */
	public static void removeMemberInfo(Context context) {
		// Also clears "last_jmb_auth_date". After this call, getLastJmbAuthDate returns its
		// default "0".
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.remove("member_number")
			.remove("member_password")
			.remove("member_authkey")
			.remove("last_jmb_auth_date")
			.commit();
	}

	//Internationalメンバー情報
	/**
	 * Jmb情報保持をしているかチェック SharedPreferences.
	 *
	 * @param context コンテキスト
	 * @return true：保持状態／false：未保持状態
	 */
	public static boolean hasMemberInfoInt(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Checks only that each key exists, not that its value is non-blank. All six must be
		// present.
		return sp.contains("value")
				&& sp.contains("value2")
				&& sp.contains("BV_IDS")
				&& sp.contains("mem_ind")
				&& sp.contains("PRM_BIRTHDAY")
				&& sp.contains("JMBSTATUS");
	}

	/**
	 * Jmb情報クリア SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static void removeMemberInfoInt(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove("value")
				.remove("value2")
				.remove("BV_IDS")
				.remove("mem_ind")
				.remove("PRM_BIRTHDAY")
				.remove("JMBSTATUS")
				.commit();
	}

	/**
	 * Jmb情報保持 SharedPreferences.
	 *
	 * @param context コンテキスト
	 * @param value value
	 * @param value2 value2
	 * @param bvisIds bvisIds
	 * @param memInd memInd
	 * @param prmBirthday prmBirthday
	 * @param intJmbStatus intJmbStatus
	 */
	public static void setMenberInfoInt(
			Context context,
			String value,
			String value2,
			String bvisIds,
			String memInd,
			String prmBirthday,
			String intJmbStatus) {
		// All six keys are encoded and committed in one batch. After a successful write,
		// hasMemberInfoInt reports true.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("value",
				new String(CryptUtil.encode(context, value)));
		editor.putString("value2",
				new String(CryptUtil.encode(context, value2)));
		editor.putString("BV_IDS",
				new String(CryptUtil.encode(context, bvisIds)));
		editor.putString("mem_ind",
				new String(CryptUtil.encode(context, memInd)));
		editor.putString("PRM_BIRTHDAY",
				new String(CryptUtil.encode(context, prmBirthday)));
		editor.putString("JMBSTATUS",
				new String(CryptUtil.encode(context, intJmbStatus)));
		editor.commit();
	}

	/**
	 * Int Value getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntValue(Context context) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Decodes the stored value directly, with no blank check like the one in getMemberNo. The
		// five getters below follow the same pattern.
		return new String(CryptUtil.decode(context,
				sPref.getString("value", "")));
	}

	/**
	 * Int Value2 getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntValue2(Context context) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString("value2", "")));
	}

	/**
	 * Int BV_IDS getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntBvIds(Context context) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString("BV_IDS", "")));
	}

	/**
	 * Int MEM_IND getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntMemInd(Context context) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString("mem_ind", "")));
	}

	/**
	 * Int PRM_BIRTHDAY getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntPrmBirthday(Context context) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString("PRM_BIRTHDAY", "")));
	}

	/**
	 * JmbStatus getter.
	 *
	 * @param context コンテキスト
	 * @return Status
	 */
	public static String getIntJmbStatus(Context context) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString("JMBSTATUS", "")));
	}

	/**
	 * 同意状態を保存する
	 */
	public static void setAgreeFlg(Context context, boolean flg) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean("agree", flg).commit();
		
	}

	/**
	 * 同意状態を確認する
	 */
	public static boolean isAgree(Context context) {
		SharedPreferences sPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
		return sPreferences.getBoolean("agree", false);
	}

	/**
	 * マップメニュー初回表示状態を保存する
	 */
	public static void setShowHelpMapMenu(Context context, boolean flg) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean("help_map_menu", flg).commit();
		
	}

	/**
	 * マップメニュー初回表示状態を確認する
	 */
	public static boolean isShowHelpMapMenu(Context context) {
		SharedPreferences sPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
		return sPreferences.getBoolean("help_map_menu", false);
	}

	/**
	 * 出発空港未チェック初回表示状態を保存する
	 */
	public static void setShowCrLoginDom(Context context, boolean flg) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean("cr_login_dep", flg).commit();
		
	}

	/**
	 * 出発空港未チェック初回表示状態を確認する
	 */
	public static boolean isShowCrLoginDom(Context context) {
		SharedPreferences sPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
		return sPreferences.getBoolean("cr_login_dep", false);
	}

	/**
	 * 到着空港未チェック初回表示状態を保存する
	 */
	public static void setShowCrLoginInt(Context context, boolean flg) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean("cr_login_arr", flg).commit();
		
	}

	/**
	 * 到着空港未チェック初回表示状態を確認する
	 */
	public static boolean isShowCrLoginInt(Context context) {
		SharedPreferences sPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
		return sPreferences.getBoolean("cr_login_arr", false);
	}

	/**
	 * 初回起動状態を確認する
	 */
	public static boolean isFirstStarting(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so a missing key, as on a fresh install, counts as the first start.
		return sPreferences.getBoolean("first_starting", true);
	}
	
	/**
	 * 初回起動状態を変更する
	 */
	public static void setFirstStartingFlg(Context context, boolean flg) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean("first_starting", flg).commit();
		
	}

	/**
	 * 最後に起動した日時を取得する。
	 */
	public static String getLastStartDate(Context context) {
		// The two date getters here default to "0", while the Twitter-related date getters below
		// default to "".
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"last_starting_date", "0");
	}

	/**
	 * 最後にJMB認証した日時を取得する。
	 */
	public static String getLastJmbAuthDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"last_jmb_auth_date", "0");
	}
	
	/**
	 * 最後にTwitter連携設定確認ダイアログを表示した日時を取得する。
	 */
	public static String getLastConfirmDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"last_confirm_datetime", "");
	}
	
	/**
	 * 最後にTwitter連携設定をした日時を取得する。
	 */
	public static String getLastTwitterConfigDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"last_twitter_config_datetime", "");
	}
	
	/**
	 * 最後に起動した日時を登録する。
	 */
	public static void setLastStartDate(Context context, String date) {
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putString("last_starting_date", date).commit();
	}

	/**
	 * 最後にJMB認証した日時を登録する。
	 */
	public static void setLastJmbAuthDate(Context context, String date) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putString("last_jmb_auth_date", date).commit();
	}
	
	/**
	 * 最後にTwitter連携設定確認ダイアログを表示した日時を登録する。
	 */
	public static void setLastConfirmDate(Context context, String date) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putString("last_confirm_datetime", date).commit();
	}
	
	/**
	 * 最後にTwitter設定をした日時を登録する。
	 */
	public static void setLastTwitterConfigDate(Context context, String date) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putString("last_twitter_config_datetime", date).commit();
	}

	/**
	 * パニックモードＯＮか確認する
	 */
	public static boolean isPanicMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("panic_mode", false);
	}
	
	/**
	 * パニックモードを設定する
	 */
	public static void setPanicMode(Context context, boolean panicMode) {
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putBoolean("panic_mode", panicMode).commit();
		
	}
    
	/**
	 * マスターデータの前回取得時の最終更新時間が格納されたSharedPreferencesを取得する
	 */
	public static String getLastModifiedMasterList(Context context, String key) {
		// The key comes from the caller and lives in the same default preferences file as every
		// fixed key here. A caller key equal to one of those would overwrite it.
		return PreferenceManager.getDefaultSharedPreferences(context)
		    .getString(key, "");
	}

	/**
	 * マスターデータの前回取得時の最終更新時間を設定する
	 */
	public static void setLastModifiedMasterList(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context)
		    .edit().putString(key, value).commit();
	}
    
	/**
     * キー配列を取得する
     */
    public static String getInterEnc(Context context) {
        return getPreference(context, "key_inter_enc", "");
    }
    
    /**
     * キー配列を保存する
     */
    public static void setInterEnc(Context context, String intEn) {
    	setPreference(context, "key_inter_enc", intEn);
    }

    /**
     * キー配列最終更新時刻を取得する
     */
    public static long getInterEncLastModified(Context context) {
		// The 0L literal selects the long overload. A plain 0 would pick getInt and throw
		// ClassCastException, because the value is stored with putLong.
		return getPreference(context, "key_inter_enc_last_modified",
				0L);
	}
    
    /**
     * キー配列最終更新時刻を保存する
     */
    public static void setInterEncLastModified(Context context,
			long lastModified) {
		setPreference(context,
				"key_inter_enc_last_modified",
				lastModified);
	}
    
    /**
     * キー配列と最終更新時刻を削除する
     */
    public static void removeInterEncData(Context context) {
		// The key array and its timestamp are removed in one commit, so neither is left without
		// the other.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.remove("key_inter_enc")
			.remove("key_inter_enc_last_modified")
			.commit();
	}
    
    /**
     * 前回のアプリバージョンコードを取得する。
     *
     * @param context コンテキスト
     * @return 前回アプリバージョンコード
     */
    public static int getLastAppVersionCode(Context context) {
		// Returns 0 when no version code has been saved yet.
		return getPreference(context, "key_last_app_version_code", 0);
	}

    /**
     * 前回のアプリバージョンコードを保存する。
     *
     * @param context コンテキスト
     * @param versionCode 前回アプリバージョンコード
     */
	public static void setLastAppVersionCode(Context context, int versionCode) {
		setPreference(context, "key_last_app_version_code", versionCode);
	}

}
