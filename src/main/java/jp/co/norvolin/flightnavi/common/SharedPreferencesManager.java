/*
 * Stores and reads app settings in the app's default SharedPreferences, through typed overloads
 * keyed by caller-supplied names and through named accessors for fixed keys from FlightNaviConst.
 * Most methods take a Context and look up the default preferences on every call, while the private
 * getSp/getEd helpers use the application-wide context from FlightNaviApplication instead. The
 * member number, the password and the six international member values are stored as
 * CryptUtil.encode output and read back through CryptUtil.decode, so such a value must be written
 * through its matching setter to be read correctly. Most public writers use commit(), which writes
 * synchronously, while the private putBoolean helper and cleanDisusedKeys use apply(), which
 * writes in the background.
 */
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
		
		// commit() writes to storage on the calling thread before returning; its boolean result is
		// discarded, so callers cannot tell whether the write succeeded.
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
		
		// Java picks this overload only for a long argument such as 0L; a plain literal 0 resolves
		// to the int overload, and a value stored as one type must be read as the same type, or
		// getLong/getInt throws ClassCastException.
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putLong(key, value).commit();
	}

	
	/**
	 * String設定取得
	 */
	public static String getPreference(Context context, String key,
			String defaultValue) {
		
		// Returns defaultValue when the key has never been stored.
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
		
		// Reads the same default preferences file as the public accessors, but through the
		// application context, so callers need not pass a Context.
		return PreferenceManager.getDefaultSharedPreferences(FlightNaviApplication.getContext());
	}
	
	/**
	 * SharedPreferences.Editorを取得
	 */
	private static SharedPreferences.Editor getEd() {
		// Each call creates a new Editor, so edits made on one editor are not written by applying
		// a different one.
		return getSp().edit();
	}


	/**
	 * boolean型をSharedPreferencesに保存
	 */
	private static void putBoolean(String key, boolean value) {
		// apply() updates the in-memory values at once and writes to disk asynchronously, with no
		// result reported.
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
		// The key is written inline rather than taken from FlightNaviConst; the result is false
		// until the key has been stored as true.
		return getBoolean("before_eco_key_local_eco_switch", false);
	}
	
	/**
	 * セッティングの無効なキーを削除
	 */
	public static void cleanDisusedKeys() {
		// One editor collects every removal so that a single apply() writes them together;
		// removing a key that is not present has no effect.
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
				FlightNaviConst.KEY_ENC_MEMBER_NO, "");
		// A blank stored value, including the "" default for a missing key, is returned as-is and
		// never passed to CryptUtil.decode.
		if (FlightNaviUtil.isBlank(memberNo)) {
			return memberNo;
		}
		// Non-blank values are reversed through CryptUtil.decode, matching the CryptUtil.encode
		// step in setMemberInfo.
		return new String(CryptUtil.decode(context, memberNo));
	}
	
	/**
	 * パスワードを取得する
	 * @param context
	 * @return
	 */
	public static String getPassword(Context context) {
		String password = PreferenceManager.getDefaultSharedPreferences(context).getString(
				FlightNaviConst.KEY_ENC_MEMBER_PW, "");
		// Same blank-check-then-decode path as getMemberNo, applied to the password key.
		if (FlightNaviUtil.isBlank(password)) {
			return password;
		}
		return new String(CryptUtil.decode(context, password));
	}
	
	/**
	 * 本人認証が出来ているかどうかを取得する。
	 */
	public static boolean hasMemberInfo(Context context) {
		// Both values are decoded, and the result is true only if both are non-blank; for example,
		// a stored number with a blank password gives false here but true from
		// hasMemberNonPassword.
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
		// The counterpart of hasMemberInfo: true only when the number is present and the password
		// is blank, and false when both are blank or both are present.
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
		// The auth key is stored and returned as plain text, without the CryptUtil step used for
		// the number and password.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				FlightNaviConst.KEY_MEMBER_AUTH_KEY, "");
	}

	/**
	 * メンバー情報を保存する。（暗号化）
	 */
	public static void setMemberInfo(Context context, String memberNo, String password) {
		// Both encoded values go into one editor and a single commit, so the number and password
		// are saved or replaced as a pair.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(FlightNaviConst.KEY_ENC_MEMBER_NO,
				new String(CryptUtil.encode(context, memberNo)));
		editor.putString(FlightNaviConst.KEY_ENC_MEMBER_PW,
				new String(CryptUtil.encode(context, password)));
		editor.commit();
	}
	
	/**
	 * 本人認証時の認証KEYを保存する
	 */
	public static void setAuthKey(Context context, String authKey){
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putString(FlightNaviConst.KEY_MEMBER_AUTH_KEY, authKey).commit();
	}

	/**
	 * メンバー情報全クリアする
	 */
	public static void removeMemberInfo(Context context) {
		// A single commit removes the number, the password, the auth key and the last auth date;
		// afterwards hasMemberInfo returns false and getLastJmbAuthDate falls back to "0".
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.remove(FlightNaviConst.KEY_ENC_MEMBER_NO)
			.remove(FlightNaviConst.KEY_ENC_MEMBER_PW)
			.remove(FlightNaviConst.KEY_MEMBER_AUTH_KEY)
			.remove(FlightNaviConst.KEY_LAST_JMB_AUTH_DATE)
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
		// Only the presence of each key is checked, not its value, so an entry holding an empty
		// encoded string still counts; the result is true only when all six keys exist.
		return sp.contains(FlightNaviConst.KEY_MEMBER_INT_VALUE)
				&& sp.contains(FlightNaviConst.KEY_MEMBER_INT_VALUE2)
				&& sp.contains(FlightNaviConst.KEY_MEMBER_INT_BV_IDS)
				&& sp.contains(FlightNaviConst.KEY_MEMBER_INT_MEM_IND)
				&& sp.contains(FlightNaviConst.KEY_MEMBER_INT_PRM_BIRTHDAY)
				&& sp.contains(FlightNaviConst.KEY_MEMBER_INT_JMBSTATUS);
	}

	/**
	 * Jmb情報クリア SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static void removeMemberInfoInt(Context context) {
		// Removes exactly the six keys that hasMemberInfoInt checks, so that method returns false
		// once this commit completes.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(FlightNaviConst.KEY_MEMBER_INT_VALUE)
				.remove(FlightNaviConst.KEY_MEMBER_INT_VALUE2)
				.remove(FlightNaviConst.KEY_MEMBER_INT_BV_IDS)
				.remove(FlightNaviConst.KEY_MEMBER_INT_MEM_IND)
				.remove(FlightNaviConst.KEY_MEMBER_INT_PRM_BIRTHDAY)
				.remove(FlightNaviConst.KEY_MEMBER_INT_JMBSTATUS)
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
		// Each of the six values is encoded separately and all are committed in one write, so
		// hasMemberInfoInt reports true once this returns.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(FlightNaviConst.KEY_MEMBER_INT_VALUE,
				new String(CryptUtil.encode(context, value)));
		editor.putString(FlightNaviConst.KEY_MEMBER_INT_VALUE2,
				new String(CryptUtil.encode(context, value2)));
		editor.putString(FlightNaviConst.KEY_MEMBER_INT_BV_IDS,
				new String(CryptUtil.encode(context, bvisIds)));
		editor.putString(FlightNaviConst.KEY_MEMBER_INT_MEM_IND,
				new String(CryptUtil.encode(context, memInd)));
		editor.putString(FlightNaviConst.KEY_MEMBER_INT_PRM_BIRTHDAY,
				new String(CryptUtil.encode(context, prmBirthday)));
		editor.putString(FlightNaviConst.KEY_MEMBER_INT_JMBSTATUS,
				new String(CryptUtil.encode(context, intJmbStatus)));
		editor.commit();
	}

	/**
	 * Int Value getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntValue(Context context) {
		// Unlike getMemberNo there is no blank check: the stored string, or "" when the key is
		// absent, is always passed to CryptUtil.decode.
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString(FlightNaviConst.KEY_MEMBER_INT_VALUE, "")));
	}

	/**
	 * Int Value2 getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntValue2(Context context) {
		// Same decode path as getIntValue, reading the VALUE2 key.
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString(FlightNaviConst.KEY_MEMBER_INT_VALUE2, "")));
	}

	/**
	 * Int BV_IDS getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntBvIds(Context context) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString(FlightNaviConst.KEY_MEMBER_INT_BV_IDS, "")));
	}

	/**
	 * Int MEM_IND getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntMemInd(Context context) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString(FlightNaviConst.KEY_MEMBER_INT_MEM_IND, "")));
	}

	/**
	 * Int PRM_BIRTHDAY getter. SharedPreferences.
	 *
	 * @param context コンテキスト
	 */
	public static String getIntPrmBirthday(Context context) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString(FlightNaviConst.KEY_MEMBER_INT_PRM_BIRTHDAY, "")));
	}

	/**
	 * JmbStatus getter.
	 *
	 * @param context コンテキスト
	 * @return Status
	 */
	public static String getIntJmbStatus(Context context) {
		// Same decode path as getIntValue, reading the JMBSTATUS key written by setMenberInfoInt.
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(CryptUtil.decode(context,
				sPref.getString(FlightNaviConst.KEY_MEMBER_INT_JMBSTATUS, "")));
	}

	/**
	 * 同意状態を保存する
	 */
	public static void setAgreeFlg(Context context, boolean flg) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean(FlightNaviConst.KEY_AGREE_FLG, flg).commit();
		
	}

	/**
	 * 同意状態を確認する
	 */
	public static boolean isAgree(Context context) {
		SharedPreferences sPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
		// Defaults to false, so agreement counts as not given until setAgreeFlg(context, true) has
		// been stored.
		return sPreferences.getBoolean(FlightNaviConst.KEY_AGREE_FLG, false);
	}

	/**
	 * マップメニュー初回表示状態を保存する
	 */
	public static void setShowHelpMapMenu(Context context, boolean flg) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean(FlightNaviConst.KEY_SHOW_HELP_MAP_MENU, flg).commit();
		
	}

	/**
	 * マップメニュー初回表示状態を確認する
	 */
	public static boolean isShowHelpMapMenu(Context context) {
		SharedPreferences sPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
		return sPreferences.getBoolean(FlightNaviConst.KEY_SHOW_HELP_MAP_MENU, false);
	}

	/**
	 * 出発空港未チェック初回表示状態を保存する
	 */
	public static void setShowCrLoginDom(Context context, boolean flg) {
		// Writes the KEY_SHOW_CR_LOGIN_DEP key, which isShowCrLoginDom reads back.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean(FlightNaviConst.KEY_SHOW_CR_LOGIN_DEP, flg).commit();
		
	}

	/**
	 * 出発空港未チェック初回表示状態を確認する
	 */
	public static boolean isShowCrLoginDom(Context context) {
		SharedPreferences sPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
		return sPreferences.getBoolean(FlightNaviConst.KEY_SHOW_CR_LOGIN_DEP, false);
	}

	/**
	 * 到着空港未チェック初回表示状態を保存する
	 */
	public static void setShowCrLoginInt(Context context, boolean flg) {
		// Writes the KEY_SHOW_CR_LOGIN_ARR key, which isShowCrLoginInt reads back.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean(FlightNaviConst.KEY_SHOW_CR_LOGIN_ARR, flg).commit();
		
	}

	/**
	 * 到着空港未チェック初回表示状態を確認する
	 */
	public static boolean isShowCrLoginInt(Context context) {
		SharedPreferences sPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
		return sPreferences.getBoolean(FlightNaviConst.KEY_SHOW_CR_LOGIN_ARR, false);
	}

	/**
	 * 初回起動状態を確認する
	 */
	public static boolean isFirstStarting(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so a fresh install reports a first start until
		// setFirstStartingFlg(context, false) is stored.
		return sPreferences.getBoolean(FlightNaviConst.KEY_FIRST_STARTING_FLG, true);
	}
	
	/**
	 * 初回起動状態を変更する
	 */
	public static void setFirstStartingFlg(Context context, boolean flg) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean(FlightNaviConst.KEY_FIRST_STARTING_FLG, flg).commit();
		
	}

	/**
	 * 最後に起動した日時を取得する。
	 */
	public static String getLastStartDate(Context context) {
		// Falls back to the string "0" when nothing has been stored; the confirm and config dates
		// below fall back to "" instead.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				FlightNaviConst.KEY_LAST_STARTING_DATE, "0");
	}

	/**
	 * 最後にJMB認証した日時を取得する。
	 */
	public static String getLastJmbAuthDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				FlightNaviConst.KEY_LAST_JMB_AUTH_DATE, "0");
	}
	
	/**
	 * 最後にTwitter連携設定確認ダイアログを表示した日時を取得する。
	 */
	public static String getLastConfirmDate(Context context) {
		// Falls back to an empty string, unlike the "0" default of the start and auth dates.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				FlightNaviConst.KEY_LAST_CONFIRM_DATETIME, "");
	}
	
	/**
	 * 最後にTwitter連携設定をした日時を取得する。
	 */
	public static String getLastTwitterConfigDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				FlightNaviConst.KEY_LAST_TWITTER_CONFIG_DATETIME, "");
	}
	
	/**
	 * 最後に起動した日時を登録する。
	 */
	public static void setLastStartDate(Context context, String date) {
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putString(FlightNaviConst.KEY_LAST_STARTING_DATE, date).commit();
	}

	/**
	 * 最後にJMB認証した日時を登録する。
	 */
	public static void setLastJmbAuthDate(Context context, String date) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putString(FlightNaviConst.KEY_LAST_JMB_AUTH_DATE, date).commit();
	}
	
	/**
	 * 最後にTwitter連携設定確認ダイアログを表示した日時を登録する。
	 */
	public static void setLastConfirmDate(Context context, String date) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putString(FlightNaviConst.KEY_LAST_CONFIRM_DATETIME, date).commit();
	}
	
	/**
	 * 最後にTwitter設定をした日時を登録する。
	 */
	public static void setLastTwitterConfigDate(Context context, String date) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putString(FlightNaviConst.KEY_LAST_TWITTER_CONFIG_DATETIME, date).commit();
	}

	/**
	 * パニックモードＯＮか確認する
	 */
	public static boolean isPanicMode(Context context) {
		// Defaults to false, so panic mode is off until setPanicMode stores true.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FlightNaviConst.KEY_PANIC_MODE_FLG, false);
	}
	
	/**
	 * パニックモードを設定する
	 */
	public static void setPanicMode(Context context, boolean panicMode) {
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putBoolean(FlightNaviConst.KEY_PANIC_MODE_FLG, panicMode).commit();
		
	}
    
	/**
	 * マスターデータの前回取得時の最終更新時間が格納されたSharedPreferencesを取得する
	 */
	public static String getLastModifiedMasterList(Context context, String key) {
		// The caller supplies the key, so each master list keeps its own entry; the result is ""
		// if that list has never been stored.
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
        // Delegates to the String overload of getPreference, so the result is "" when nothing has
        // been saved.
        return getPreference(context, FlightNaviConst.KEY_INTER_ENC, "");
    }
    
    /**
     * キー配列を保存する
     */
    public static void setInterEnc(Context context, String intEn) {
    	setPreference(context, FlightNaviConst.KEY_INTER_ENC, intEn);
    }

    /**
     * キー配列最終更新時刻を取得する
     */
    public static long getInterEncLastModified(Context context) {
		// The 0L literal selects the long overload; a plain 0 would select getInt and throw
		// ClassCastException against the value stored as a long by setInterEncLastModified.
		return getPreference(context, FlightNaviConst.KEY_INTER_ENC_LAST_MODIFIED,
				0L);
	}
    
    /**
     * キー配列最終更新時刻を保存する
     */
    public static void setInterEncLastModified(Context context,
			long lastModified) {
		setPreference(context,
				FlightNaviConst.KEY_INTER_ENC_LAST_MODIFIED,
				lastModified);
	}
    
    /**
     * キー配列と最終更新時刻を削除する
     */
    public static void removeInterEncData(Context context) {
		// Removes the key array and its timestamp in one commit, after which
		// getInterEncLastModified returns 0 and getInterEnc returns "".
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.remove(FlightNaviConst.KEY_INTER_ENC)
			.remove(FlightNaviConst.KEY_INTER_ENC_LAST_MODIFIED)
			.commit();
	}
    
    /**
     * 前回のアプリバージョンコードを取得する。
     *
     * @param context コンテキスト
     * @return 前回アプリバージョンコード
     */
    public static int getLastAppVersionCode(Context context) {
		// The int literal 0 selects the int overload, so the result is 0 until a version code has
		// been saved.
		return getPreference(context, FlightNaviConst.KEY_LAST_APP_VERSION_CODE, 0);
	}

    /**
     * 前回のアプリバージョンコードを保存する。
     *
     * @param context コンテキスト
     * @param versionCode 前回アプリバージョンコード
     */
	public static void setLastAppVersionCode(Context context, int versionCode) {
		// Stored through the int overload, so it must be read with getInt, as
		// getLastAppVersionCode does.
		setPreference(context, FlightNaviConst.KEY_LAST_APP_VERSION_CODE, versionCode);
	}

}
