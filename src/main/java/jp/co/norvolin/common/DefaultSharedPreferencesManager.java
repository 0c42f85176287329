package jp.co.norvolin.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.norvolin.constant.DefaultConstants;
import jp.co.norvolin.util.CommonUtil;
import jp.co.norvolin.util.CryptUtil;

/*
 * SharedPreferencesをラップしたクラス
 */
public class DefaultSharedPreferencesManager {

	/**
	 * stringデータの保存
	 * @param context コンテキスト
	 * @param key 保存のキー
	 * @param value 保存する値
	 */
	public static void setPreference(Context context, String key, String value){
		// commit writes synchronously and its boolean result is dropped. When this returns, the
		// value has been handed to disk on the calling thread.
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putString(key, value)
		.commit();
	}

	/**
	 * intデータの保存
	 * @param context コンテキスト
	 * @param key 保存のキー
	 * @param value 保存する値
	 */
	public static void setPreference(Context context, String key, int value){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putInt(key, value)
		.commit();
	}

	/**
	 * longデータの保存
	 * @param context コンテキスト
	 * @param key 保存のキー
	 * @param value 保存する値
	 */
	public static void setPreference(Context context, String key, long value){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putLong(key, value)
		.commit();
	}

	/**
	 * booleanデータの保存
	 * @param context コンテキスト
	 * @param key 保存のキー
	 * @param value 保存する値
	 */
	public static void setPreference(Context context, String key, boolean value){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putBoolean(key, value)
		.commit();
	}

	/**
	 * stringデータの取得
	 * @param context コンテキスト
	 * @param key 取得のキー
	 * @param defaultValue デフォルト値
	 * @return 取得した値(取得出来なかった場合はデフォルト値)
	 */
	public static String getPreference(Context context, String key, String defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	/**
	 * intデータの取得
	 * @param context コンテキスト
	 * @param key 取得のキー
	 * @param defaultValue デフォルト値
	 * @return 取得した値(取得出来なかった場合はデフォルト値)
	 */
	public static int getPreference(Context context, String key, int defaultValue){
		// Like the other typed getters, this throws ClassCastException if the key was saved with a
		// different type. The overload used to save a key must match the one used to read it.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	/**
	 * longデータの取得
	 * @param context コンテキスト
	 * @param key 取得のキー
	 * @param defaultValue デフォルト値
	 * @return 取得した値(取得出来なかった場合はデフォルト値)
	 */
	public static long getPreference(Context context, String key, long defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
	}

	/**
	 * booleanデータの取得
	 * @param context コンテキスト
	 * @param key 取得のキー
	 * @param defaultValue デフォルト値
	 * @return 取得した値(取得出来なかった場合はデフォルト値)
	 */
	public static boolean getPreference(Context context, String key, boolean defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * マイルメンバー番号取得
	 * @param context コンテキスト
	 * @param key 暗号化に利用するキー
	 * @return デコードしたマイルメンバー番号
	 */
	public static String getMemberNo(Context context, String key){
		// A missing key reads as "". It is returned without decoding, so callers get "" rather
		// than an exception.
		String temp = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DefaultConstants.KEY_ENC_MEMBER_NO, "");
		if(CommonUtil.isBlank(temp)){
			return temp;
		}else{
			// Decoding uses the same key as setMemberInfo. Bytes become a String with the platform
			// default charset.
			return new String(CryptUtil.decode(context, temp, key));
		}
	}

	/**
	 * マイルパスワード取得
	 * @param context コンテキスト
	 * @param key 暗号化に利用するキー
	 * @return デコードしたマイルパスワード
	 */
	public static String getPassword(Context context, String key){
		String temp = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DefaultConstants.KEY_ENC_MEMBER_PW, "");
		if(CommonUtil.isBlank(temp)){
			return temp;
		}else{
			return new String(CryptUtil.decode(context, temp, key));
		}
	}

	/**
	 * マイルメンバー情報を保有しているか否か.
	 * @param context コンテキスト
	 * @param key 暗号化に利用するキー
	 * @return true:全項目保有、false:一個でも無い
	 */
	public static boolean hasMemberInfo(Context context, String key){
		String memberNo = getMemberNo(context, key);
		// Short-circuits: the password is decoded only when the member number is present. True
		// needs both to be non-blank after decoding.
		if(CommonUtil.isBlank(memberNo)||
				CommonUtil.isBlank(getPassword(context, key))){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * マイル番号のみ取得されているかどうか
	 * @param context コンテキスト
	 * @param key 暗号化に利用するキー
	 * @return　true:パスワードなし：false:その他
	 */
	public static boolean hasMemberNonPassword(Context context, String key){
		String memberNo = getMemberNo(context, key);
		// True only for the state that removePassword leaves: a member number stored and the
		// password blank or absent.
		if(CommonUtil.isBlank(memberNo)||
				!CommonUtil.isBlank(getPassword(context, key))){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 認証キー取得
	 * @param context コンテキスト
	 * @return 認証キー
	 */
	public static String getAuthKey(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DefaultConstants.KEY_MEMBER_AUTH_KEY, "");
	}

	/**
	 * マイルメンバー情報の設定
	 * @param context コンテキスト
	 * @param memNo マイルメンバー番号
	 * @param pw マイルメンバーパスワード
	 * @param key 暗号化に利用するキー
	 */
	public static void setMemberInfo(Context context, String memNo, String pw, String key){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The number and password are put on one editor and committed together, so the stored pair
		// never changes halfway.
		editor.putString(DefaultConstants.KEY_ENC_MEMBER_NO, new String(CryptUtil.encode(context, memNo, key)));
		editor.putString(DefaultConstants.KEY_ENC_MEMBER_PW, new String(CryptUtil.encode(context, pw, key)));
		editor.commit();
	}

	/**
	 * 認証キーの設定
	 * @param context コンテキスト
	 * @param authKey 認証キー
	 */
	public static void setAuthKey(Context context, String authKey){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putString(DefaultConstants.KEY_MEMBER_AUTH_KEY, authKey)
		.commit();
	}

	/**
	 * マイルメンバー情報の削除
	 * @param context コンテキスト
	 */
	public static void removeMemberInfo(Context context){
		// Removes the auth key and last auth date along with the credentials, in one commit, so no
		// auth state outlives the member data.
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.remove(DefaultConstants.KEY_ENC_MEMBER_NO)
		.remove(DefaultConstants.KEY_ENC_MEMBER_PW)
		.remove(DefaultConstants.KEY_MEMBER_AUTH_KEY)
		.remove(DefaultConstants.KEY_LAST_JMB_AUTH_DATE)
		.commit();
	}

	/**
	 * マイルパスワードと認証情報の削除(メンバー番号は残す)
	 * @param context コンテキスト
	 */
	public static void removePassword(Context context){
		// Keeps KEY_ENC_MEMBER_NO, so afterwards hasMemberNonPassword returns true if a number was
		// saved.
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.remove(DefaultConstants.KEY_ENC_MEMBER_PW)
		.remove(DefaultConstants.KEY_MEMBER_AUTH_KEY)
		.remove(DefaultConstants.KEY_LAST_JMB_AUTH_DATE)
		.commit();
	}

	/**
	 * JMB認証のみ削除
	 * @param context コンテキスト
	 */
	public static void removeJmbAuth(Context context){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.remove(DefaultConstants.KEY_MEMBER_AUTH_KEY)
		.remove(DefaultConstants.KEY_LAST_JMB_AUTH_DATE)
		.commit();
	}

	/**
	 * 規約同意フラグ設定
	 * @param context コンテキスト
	 * @param flg 同意の場合はture、非同意の場合はfalse
	 */
	public static void setAgreeFlg(Context context, boolean flg){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putBoolean(DefaultConstants.KEY_AGREE_FLG, flg)
		.commit();
	}

	/**
	 * 規約同意フラグ取得
	 * @param context コンテキスト
	 * @return true:同意済、false:非同意
	 */
	public static boolean isAgree(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(DefaultConstants.KEY_AGREE_FLG, false);
	}

	/**
	 * 初回起動フラグの取得
	 * @param context コンテキスト
	 * @return true:初回、false:2回目以降
	 */
	public static boolean isFirstStarting(Context context){
		// Defaults to true, so every launch counts as the first until setFirstStartingFlg stores
		// false.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(DefaultConstants.KEY_FIRST_STARTING_FLG, true);
	}

	/**
	 * 初回起動フラグの設定
	 * @param context コンテキスト
	 * @param flg 設定の場合はture
	 */
	public static void setFirstStartingFlg(Context context, boolean flg){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putBoolean(DefaultConstants.KEY_FIRST_STARTING_FLG, flg)
		.commit();
	}

	/**
	 * 前回起動日付の取得
	 * @param context コンテキスト
	 * @return 前回起動日付
	 */
	public static String getLastStartDate(Context context){
		// An unset date reads as "0", unlike getLastConfirmDate, which defaults to "". Callers
		// comparing against an empty string will not see this case.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DefaultConstants.KEY_LAST_STARTING_DATE, "0");
	}

	/**
	 * 前回JMB認証日付の取得
	 * @param context コンテキスト
	 * @return 前回JMB認証日付
	 */
	public static String getLastJmbAuthDate(Context context){
		// Also reads "0" after removeMemberInfo, removePassword or removeJmbAuth, because those
		// remove this key.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DefaultConstants.KEY_LAST_JMB_AUTH_DATE, "0");
	}

	/**
	 * 前回確認日時の取得
	 * @param context
	 * @return 前回確認日時
	 */
	public static String getLastConfirmDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DefaultConstants.KEY_LAST_CONFIRM_DATETIME, "");
	}

	/**
	 * 前回起動日付の設定
	 * @param context コンテキスト
	 * @param date 前回起動日付
	 */
	public static void setLastStartDate(Context context, String date){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putString(DefaultConstants.KEY_LAST_STARTING_DATE, date)
		.commit();
	}

	/**
	 * 前回JMB認証日付の設定
	 * @param context コンテキスト
	 * @param date 前回JMB認証日付
	 */
	public static void setLastJmbAuthDate(Context context, String date){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putString(DefaultConstants.KEY_LAST_JMB_AUTH_DATE, date)
		.commit();
	}

	/**
	 * 前回確認日時の設定
	 * @param context
	 * @param date
	 */
	public static void setLastConfirmDate(Context context, String date) {
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putString(DefaultConstants.KEY_LAST_CONFIRM_DATETIME, date)
		.commit();
	}

	/**
	 * パニックモードフラグ取得
	 * @param context コンテキスト
	 * @return true:パニックモード中、false:それ以外
	 */
	public static boolean isPanicMode(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(DefaultConstants.KEY_PANIC_MODE_FLG, false);
	}

	/**
	 * パニックモードフラグ設定
	 * @param context コンテキスト
	 * @param flg true:パニックモード、false:それ以外
	 */
	public static void setPanicMode(Context context, boolean flg){
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putBoolean(DefaultConstants.KEY_PANIC_MODE_FLG, flg)
		.commit();
	}

	/**
	 * 起動時のバージョンを設定する
	 * @param context コンテキスト
	 * @param version 起動時のバージョン
	 */
	public static void setAppVersion(Context context, String version) {
		// Stored through the String overload under KEY_APP_VERSION, not KEY_APPLICATION_VERSION;
		// getAppVersion reads the same key.
		DefaultSharedPreferencesManager.setPreference(context, DefaultConstants.KEY_APP_VERSION, version);
	}

	/**
	 * 起動時のバージョンを取得する
	 * @param context コンテキスト
	 * @return version 起動時のバージョン
	 */
	public static String getAppVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DefaultConstants.KEY_APP_VERSION, "");
	}

	/**
	 * アプリリストの最終更新日を取得する
	 * @param context コンテキスト
	 * @return アプリリストの最終更新日
	 */
	public static String getLastModifiedAppList(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
			.getString(DefaultConstants.KEY_LAST_MODIFIED_APPLIST, "");
	}

	/**
	 * アプリリストの最終更新日をセットする
	 * @param context コンテキスト
	 * @param lastModified アプリリストの最終更新日
	 */
	public static void setLastModifiedAppList(final Context context, final String lastModified) {
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString(DefaultConstants.KEY_LAST_MODIFIED_APPLIST, lastModified)
			.commit();
	}

	/**
	 * キャンペーン最終更新日を取得する
	 * @param context コンテキスト
	 * @return キャンペーン最終更新日
	 */
	public static String getLastModifiedCampaign(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
			.getString(DefaultConstants.KEY_LAST_MODIFIED_CAMPAIGN, "");
	}

	/**
	 * キャンペーン最終更新日をセットする
	 * @param context コンテキスト
	 * @param lastModified キャンペーン最終更新日
	 */
	public static void setLastModifiedCampagin(final Context context, final String lastModified) {
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString(DefaultConstants.KEY_LAST_MODIFIED_CAMPAIGN, lastModified)
			.commit();
	}

	/**
	 * Stored as a boolean, so any read of SHOW_CAMPAIGN_FLAG must use the boolean getter.
	 */
	public static void setShowCampaignFlag(Context context, boolean flg){
		DefaultSharedPreferencesManager.setPreference(context,
				DefaultConstants.SHOW_CAMPAIGN_FLAG, flg);
	}
}
