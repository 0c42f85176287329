/*
 * Holds the string keys used for entries in the app's default SharedPreferences. The key strings
 * are what is stored on the device, so changing one leaves data saved under the old string
 * unreachable. KEY_APPLICATION_VERSION and KEY_APP_VERSION are different strings and so name
 * separate entries. The shown setAppVersion and getAppVersion use KEY_APP_VERSION.
 */
package jp.co.norvolin.constant;

/*
 * SharedPreferenceのキー定数
 */
public class DefaultConstants {
	// 入力済マイル番号
	public final static String KEY_ENC_MEMBER_NO = "member_number";
	// 入力済マイルパスワード
	public final static String KEY_ENC_MEMBER_PW = "member_password";
	// JMB認証用キー
	public final static String KEY_MEMBER_AUTH_KEY = "member_authkey";
	// 規約同意フラグ
	public final static String KEY_AGREE_FLG = "agree";
	// 初回起動フラグ
	public final static String KEY_FIRST_STARTING_FLG = "first_starting";
	// 前回起動日
	public final static String KEY_LAST_STARTING_DATE = "last_starting_date";
	// 前回JMB認証日
	public final static String KEY_LAST_JMB_AUTH_DATE = "last_jmb_auth_date";
	// 前回確認日
	public final static String KEY_LAST_CONFIRM_DATETIME = "last_confirm_datetime";
	//パニックモードフラグ
	public final static String KEY_PANIC_MODE_FLG = "panic_mode";

	//ランダム番号保存キー
	public final static String KEY_RT_RAND = "key_rt_rand";
	//AppUU保存キー
	public final static String KEY_RT_APPUU = "key_rt_AppUU";

	/** アプリのバージョン */
	public final static String KEY_APPLICATION_VERSION = "key_application_version";

	/** アプリのバージョン */
	public final static String KEY_APP_VERSION = "key_app_version";

	/** アプリリストの最終更新日 */
	public final static String KEY_LAST_MODIFIED_APPLIST = "last_modified_applist";

	/** キャンペーンの最終更新日 */
	public final static String KEY_LAST_MODIFIED_CAMPAIGN = "last_modified_campaign";


	/**
	 * Its string differs from CONFIRM_CAMPAIGN_FLAG's, so the two flags are stored as independent
	 * entries.
	 */
	public final static String CONFIRM_FIRST_INSTALL_CAMPAIGN_FLAG = "key_confirm_first_install_campaign_flg";


	/** キャンペーンの表示フラグ保存用のKEY */
	public static final String SHOW_CAMPAIGN_FLAG = "key_show_campaign_flag";

	/** キャンペーンの表示算用日付データ保存用のKEY */
	public static final String SHOW_CAMPAIGN_DATE = "key_show_campaign_date";

	/** キャンペーンの確認チェック用キー */
	public static final String CONFIRM_CAMPAIGN_FLAG = "key_confirm_campaign_flag";

	/** キャンペーンID保存用のキー */
	public static final String KEY_CAMPAIGN_ID = "key_campaign_id";

}
