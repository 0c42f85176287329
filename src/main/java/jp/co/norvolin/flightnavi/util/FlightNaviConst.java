/*
 * Holds the app's fixed values in one place: page and download URLs built by joining a few host
 * prefixes with paths, key names for saved settings, timeouts, feature switches, Wi-Fi SSIDs, a
 * basic-auth table and the URLs that mark a return to the module. Fields that need a method call
 * or another field's contents, such as the UTM-tagged URLs and KEY_MEMBER_INT_HASH, are computed
 * once when the class loads. FlightNaviUtil reads WIFI_SSID_GOGOINFLIGHT for its SSID check and
 * URLS_TO_RETURN_TO_MODULE for its URL check.
 */
package jp.co.norvolin.flightnavi.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**  
 * 定数管理クラス 
 * （ なるべく整理しながら項目を追加すること ）
 *  
 */
public class FlightNaviConst {

	// ドメインURL
	static final String URL_HOST_JALCO_S = "https://www.airline.example";
	/**
	 * Private base for the sp host, so other classes see it only through the URLs derived from it,
	 * such as URL_SKY_WIFI_INFO, URL_MASTER_XML_PATH and SP_JALCO_REFERER.
	 */
	private static final String URL_HOST_SP_S = "https://sp.airline.example";
	/**
	 * Package-private, so it is visible to other classes in this util package but not outside it.
	 */
	static final String URL_HOST_5931 = "https://ag.5931.airline.example";
	/**
	 * Host of the member API; URL_JMB_AUTH appends its path to it.
	 */
	static final String URL_HOST_IF = "https://api.domservice.airline.example";

	/**
	 * Prefix of the arrival and departure page, URL_ARR_DEP.
	 */
	private static final String URL_HOST_FLT_INFO = "https://fltinfo.sp5971.airline.example";
	/**
	 * Host shared by the password request, registration, login dispatcher, domestic CR login and
	 * auto-login URLs.
	 */
	private static final String URL_HOST_5971 = "https://sp5971.airline.example";
	/**
	 * Host of the international booking pages; URL_INT_TO_VACANCY and URL_INT_AUTH_BACK_URL use
	 * the same path on it, and only the first has UTM parameters appended.
	 */
	private static final String URL_HOST_BOOKI = "https://book-i.airline.example";

	// URL：各ページ
	public static final String URL_JAL_HOME = URL_HOST_JALCO_S + "/";
	/**
	 * Each page URL is a host constant plus a path that starts with a slash, so no separator has
	 * to be added when they are joined.
	 */
	public static final String URL_APP_GUIDE = URL_HOST_JALCO_S + "/k-tai/appli/flight_navi/";
	public static final String URL_INFO = URL_HOST_JALCO_S+ "/mobile/appli/html/goriyo.html";
	public static final String URL_PASSWORD_LINK = URL_HOST_5971+ "/MemberSp/JR/PwdReqPre_ja.do";
	public static final String URL_REGIST_LINK = URL_HOST_5971+ "/MemberSp/JR/EnrollTop_ja.do";
	public static final String URL_SKY_WIFI_INFO = URL_HOST_SP_S+ "/skynext/wifi/";
	/** 天気リンク遷移先URL*/
	public static final String URL_WEATHER = URL_HOST_JALCO_S + "/cgi-bin/air/common_rn/weatherExchangeInfo.cgi";
	/**　国際線お知らせリンク */
	public static final String URL_INTER_INFORMATION = "https://www.mobile-info.airline.example/mobile/information/inter/";
	/** 国際線から空席検索確認画面へのURL */
	public static final String URL_INT_TO_VACANCY = UtmUtil.appendUtmParamsToUrlStr(URL_HOST_BOOKI + "/AirInt/dyn/air/booking/availability", UtmUtil.UtmCampaign.INTER);
	/** 国際線から空席検索への戻り先URL */
	public static final String URL_INT_AUTH_BACK_URL = URL_HOST_BOOKI + "/AirInt/dyn/air/booking/availability";
	/** 国際線ログインへのディスパッチャURL */
	public static final String URL_INT_LOGIN_DISPATCHER = URL_HOST_5971 + "/MemberSp/JR/Dispatcher_ja.do";
	/** 国際線オープンジョー */
	public static final String URL_INTER_OPEN_JAW = UtmUtil.appendUtmParamsToUrlStr(URL_HOST_SP_S + "/inter/booking/", UtmUtil.UtmCampaign.INTER_OPENJAW);
	/**
	 * Unlike the open-jaw and free-trip URLs beside it, this one is used without UTM parameters.
	 */
	public static final String URL_INTER_MULTI_TRIP = URL_HOST_SP_S + "/inter/booking/stopover.html";
	/** 国際線自由 */
	public static final String URL_INTER_FREE_TRIP = UtmUtil.appendUtmParamsToUrlStr(URL_HOST_SP_S + "/inter/booking/freedom.html", UtmUtil.UtmCampaign.INTER_JIYU);
	/** 国内線ツアー */
	public static final String URL_TOUR_DOM = UtmUtil.appendUtmParamsToUrlStr(URL_HOST_JALCO_S +"/domtour/airdp/", UtmUtil.UtmCampaign.DOMDP);
	/** 国際線ツアー */
	public static final String URL_TOUR_INT = UtmUtil.appendUtmParamsToUrlStr(URL_HOST_JALCO_S + "/intltour/airdp/", UtmUtil.UtmCampaign.INTLDP);

	/** Wi-Fiポータル */
	public static final String URL_GOGOINFLIGHT_PORTAL = "http://inflight-wifi.example/";

	/** パニックモード */
	public static final String URL_PANIC_MODE = "https://www.airline.example/mobile/appli/common/pnc/android/flightnavi_v3.txt";

	/** 国内線ログイン用URL（ログイン時） */
	public static final String URL_CR_DOM_LOGIN_MEMBER = URL_HOST_5971+ "/sp/CfmMemberLogin.do";
	/** 国内線ログイン用URL（非ログイン時） */
	public static final String URL_CR_DOM_LOGIN_GUEST = URL_HOST_5971 + "/sp/CfmMemberLoginPage.do";

	/** 国際線予約照会*/
	public static final String URL_CONFIRM_RESERVATION = "https://www.mobile-int.airline.example/pdaInter/MobileScheduleLink.do";
	/**
	 * Written out in full rather than built from URL_HOST_BOOKI, so a change to that constant does
	 * not reach this URL.
	 */
	public static final String URL_CR_INT = "https://book-i.airline.example/AirInt/dyn/air/postBooking/myBookings";
	/**
	 * Auto-login entry point; AUTO_LOGIN_JAL_TOP and AUTO_LOGIN_VACANCY are the destination
	 * identifiers that go with it.
	 */
	public static final String URL_AUTO_LOGIN = URL_HOST_5971+ "/sp/SmartphoneLogin.do";

	/** 自動ログインの遷移先識別子*/
	public static final String AUTO_LOGIN_JAL_TOP = "jaltop";
	/**
	 * Identifier for the availability destination, alongside AUTO_LOGIN_JAL_TOP.
	 */
	public static final String AUTO_LOGIN_VACANCY = "avail";
	
	/**
	 * Arrival and departure information page on the flight-info host.
	 */
	public static final String	URL_ARR_DEP  =   URL_HOST_FLT_INFO
			+ "/sp/ArrivalAndDepartureInfo.do";

	/** 各種XMLの格納先URL */
	public static final String URL_MASTER_XML_PATH = URL_HOST_SP_S+ "/appli/flightNavi/xml/";
	/** 運航路線ダウンロード用URL */
	public static final String URL_FILE_JAL_PLANE_ROUTE = URL_MASTER_XML_PATH + "air_online.xml";
	/** 時刻表（国内線）ダウンロード用URL */
	public static final String URL_FILE_CITY_DRUM_DOM = URL_MASTER_XML_PATH + "city_drum_dom_v2.xml";
	/** 時刻表（国際線）ダウンロード用URL */
	public static final String URL_FILE_CITY_DRUM_INT = URL_MASTER_XML_PATH + "city_drum_int_v2.xml";
	/** 運賃種別（国内線）ダウンロード用URL */
	public static final String URL_FILE_FARE_KIND_DOM = "https://www.airline.example/mobile/appli/dom/air_dom.xml";
	/** 運賃（国際線）ダウンロード用URL */
	public static final String URL_FILE_FARE_KIND_INT = URL_MASTER_XML_PATH + "fare_kind_int_v2.xml";
	/** 空港リスト（国内線）ダウンロード用URL */
	public static final String URL_FILE_AIRPORT_LIST_DOM = URL_MASTER_XML_PATH + "airport_list_dom_v2.xml";
	/** 空港リスト（国際線）ダウンロード用URL */
	public static final String URL_FILE_AIRPORT_LIST_INT = URL_MASTER_XML_PATH + "airport_list_int_v2.xml";
	/** スプラッシュ画像 */
	public static final String URL_FILE_STARTUP_IMAGE = URL_MASTER_XML_PATH + "photo.xml";
	/**　国際線SSO */
	public static final String URL_INTER_ENC = URL_HOST_SP_S+ "/cgi-bin/air/common_rn/createHashString.cgi";
	/** 会員ログイン認証 */
	public static final String URL_JMB_AUTH = URL_HOST_IF + "/mobapi/JmbAuth.do";

	/**
	 * Key names under which a member number and password are stored; "final static" has the same
	 * effect as "static final".
	 */
	public final static String KEY_ENC_MEMBER_NO = "member_number";
	public final static String KEY_ENC_MEMBER_PW = "member_password";
	/**
	 * Key for the stored member auth key; KEY_LAST_JMB_AUTH_DATE holds the date of the last member
	 * authentication beside it.
	 */
	public static final String KEY_MEMBER_AUTH_KEY = "member_authkey";
	public static final String KEY_LAST_JMB_AUTH_DATE = "last_jmb_auth_date";
	/** 会員ログイン確認の時刻 */
	public static final String JMB_LOGIN_CHECK_HOUR = "03";

	/** バージョン */
	public static final String KEY_APPLICATION_VERSION = "key_application_version";
	/** 初回起動時フラグ */
	public static final String KEY_FIRST_STARTING_FLG = "first_starting";
	/** 利用規約同意フラグ */
	public static final String KEY_AGREE_FLG = "agree";
	/** 前回起動日 */
	public static final String KEY_LAST_STARTING_DATE = "last_starting_date";
	/** DB作成済みフラグ */
	public static final String KEY_IS_DB_CREATED = "key_is_db_created";
	
	/** 空港一覧XMLの最終更新日時 */
	public static final String KEY_LAST_MODIFIED_AIRPORT_LIST_DOM = "last_modified_airport_list_dom";
	/**
	 * International counterpart of the domestic key above; domestic and international files each
	 * keep their own last-modified value under a separate key.
	 */
	public static final String KEY_LAST_MODIFIED_AIRPORT_LIST_INT = "last_modified_airport_list_int";
	/** 時刻表XMLの最終更新日時 */
	public static final String KEY_LAST_MODIFIED_CITY_DRUM_DOM = "last_modified_city_drum_dom";
	/**
	 * International counterpart of KEY_LAST_MODIFIED_CITY_DRUM_DOM.
	 */
	public static final String KEY_LAST_MODIFIED_CITY_DRUM_INT = "last_modified_city_drum_int";
	/** 運賃種別XMLの最終更新日時 */
	public static final String KEY_LAST_MODIFIED_FARE_KIND_DOM = "last_modified_fare_kind_dom";
	/**
	 * International counterpart of KEY_LAST_MODIFIED_FARE_KIND_DOM.
	 */
	public static final String KEY_LAST_MODIFIED_FARE_KIND_INT = "last_modified_fare_kind_int";
	/** 運航路線の最終更新日時 */
	public static final String KEY_LAST_MODIFIED_JAL_PLANE_ROUTE = "last_modified_jal_palne_route";

	/** 最終確認日時 */
	public static final String KEY_LAST_CONFIRM_DATETIME = "last_confirm_datetime";
	/** Twitter設定の最終取得日時 */
	public static final String KEY_LAST_TWITTER_CONFIG_DATETIME = "last_twitter_config_datetime";

	/** 国際線SSO用データの最終更新日時 */
	public static final String KEY_INTER_ENC_LAST_MODIFIED = "key_inter_enc_last_modified";
	/**
	 * Key for the international SSO data itself, paired with KEY_INTER_ENC_LAST_MODIFIED for the
	 * time it was last updated.
	 */
	public static final String KEY_INTER_ENC = "key_inter_enc";


	// 自動マスタ更新関連
	/** 最終アプリバージョンコードを保持 */
	public static final String KEY_LAST_APP_VERSION_CODE = "key_last_app_version_code";
	/** スプラッシュ画像XMLの最終更新日時  */
	public static final String KEY_LAST_MODIFIED_STARTUP_IMAGE = "last_modified_startup_image";
	/** マスタファイルの更新フラグ */
	public static final String UPDATE_MASTER_FLG = "update_master_flg";

	//パニックモード制御用
	public static final String KEY_PANIC_MODE_MSG = "panic_mode_msg";
	/**
	 * Key for the panic-mode flag, stored alongside the message under KEY_PANIC_MODE_MSG;
	 * URL_PANIC_MODE points at the related text file.
	 */
	public static final String KEY_PANIC_MODE_FLG = "panic_mode";
	/** マップメニューのヘルプ表示制御用 */
	public static final String KEY_SHOW_HELP_MAP_MENU = "help_map_menu";

	/**
	 * Value 10000; HTTP_THREAD_TIMEOUT, documented in milliseconds, is 12000, so the thread limit
	 * is 2000 longer than this one.
	 */
	public static final int HTTP_TIMEOUT = 10000;

	// 国際線用キー
	/** 会員番号 */
	public static final String KEY_MEMBER_INT_MEMBER_NO = "member_no";
	/** 戻りデータ */
	public static final String KEY_MEMBER_INT_VALUE = "value";
	/**
	 * Second returned-value key, listed in KEY_MEMBER_INT_ARRAY with the other international
	 * member keys.
	 */
	public static final String KEY_MEMBER_INT_VALUE2 = "value2";
	/** 国際線日付入力用。戻りデータ */
	public static final String KEY_MEMBER_INT_BV_IDS = "BV_IDS";
	/** 国際線空席入力用。戻りデータ */
	public static final String KEY_MEMBER_INT_MEM_IND = "mem_ind";
	/** 国際線空席入力用。戻りデータ */
	public static final String KEY_MEMBER_INT_JSESSIONID = "JSESSIONID";
	/** 国際線空席入力用。戻りデータ */
	public static final String KEY_MEMBER_INT_PRM_BIRTHDAY = "PRM_BIRTHDAY";
	/** 国際線空席入力用。戻りデータ */
	public static final String KEY_MEMBER_INT_JMBSTATUS = "JMBSTATUS";

	/**国内線 CR のログイン記憶用キー*/
	public static final String KEY_SHOW_CR_LOGIN_DEP = "cr_login_dep";
	/**
	 * Arrival-side counterpart of KEY_SHOW_CR_LOGIN_DEP.
	 */
	public static final String KEY_SHOW_CR_LOGIN_ARR = "cr_login_arr";

	/** 到着空港情報のキー */
	public static final String ARRIVAL_AIRPORT_CODE = "arrival_airport_code";
	/**
	 * Together with the neighbouring keys, this names each stored field of the arrival airport:
	 * code, domestic or international kind, arrival flag, latitude, name and longitude.
	 */
	public static final String ARRIVAL_AIRPORT_DOMINT = "arrival_airport_domInt";
	public static final String ARRIVAL_AIRPORT_IS_ARRIVAL = "arrival_airport_is_arrival";
	public static final String ARRIVAL_AIRPORT_LATITUDE = "arrival_airport_latitude";
	public static final String ARRIVAL_AIRPORT_NAME = "arrival_airport_name";
	public static final String ARRIVAL_AIRPORT_LONGITUDE = "arrival_airport_\uff4congitude";

	/**
	 * Lists all eight international member keys declared above; KEY_MEMBER_INT_HASH is built from
	 * it, so a key added here also becomes findable there.
	 */
	public static final String KEY_MEMBER_INT_ARRAY[] = {KEY_MEMBER_INT_MEMBER_NO,
			KEY_MEMBER_INT_VALUE,KEY_MEMBER_INT_VALUE2,
			KEY_MEMBER_INT_BV_IDS, KEY_MEMBER_INT_MEM_IND,
			KEY_MEMBER_INT_JSESSIONID, KEY_MEMBER_INT_PRM_BIRTHDAY,
			KEY_MEMBER_INT_JMBSTATUS};

	/**
	 * Holds the same eight keys as a HashSet for constant-time lookups; it is copied once at class
	 * load, so it must follow KEY_MEMBER_INT_ARRAY, and later writes to the array do not reach it.
	 */
	public static final Set<String> KEY_MEMBER_INT_HASH
			= new HashSet<String>(Arrays.asList(KEY_MEMBER_INT_ARRAY));

	/** 廃止されたキー */
	@Deprecated
	private static final String KEY_BEFORE_ECO_REMOTE_ECO_SWITCH = "before_eco_key_remote_eco_switch";
	/**
	 * Only this retired key is public; the other two are private and can be reached from outside
	 * only through DISUSED_KEYS.
	 */
	@Deprecated
	public static final String KEY_BEFORE_ECO_LOCAL_ECO_SWITCH = "before_eco_key_local_eco_switch";
	@Deprecated
	private static final String KEY_BEFORE_ECO_ON_CHANGED_TO_ECO_DIALOG_HAD_SHOWN = "before_eco_key_on_changed_to_eco_dialog_had_shown";

	/** 削除すべきフィールド定義 */
	public static final String DISUSED_KEYS[] = {
			KEY_BEFORE_ECO_REMOTE_ECO_SWITCH,
			KEY_BEFORE_ECO_LOCAL_ECO_SWITCH,
			KEY_BEFORE_ECO_ON_CHANGED_TO_ECO_DIALOG_HAD_SHOWN
	};

	/*-----------------------------------------------*
	 * ログ
	 *-----------------------------------------------*/
	/** ログを出力させるか */
	public static final boolean LOGGER_ENABLED = false;


	/*-----------------------------------------------*
	 * 機能switch
	 *-----------------------------------------------*/
	/** SSLエラーの強行を許可するか */
	public static final boolean SSL_ERROR_PROCEEDING_ENABLED = false;


	/** Referer文字列 */
	public static final String SP_JALCO_REFERER = URL_HOST_SP_S + "/";


	/** Tag送信機能がONか */
	public static final boolean RT_TAG_SEND = true;

	/** スレッドのタイムアウト時間（ミリ秒）*/
	public static final int HTTP_THREAD_TIMEOUT = 12000;


	/*-----------------------------------------------*
	 * WiFi
	 *-----------------------------------------------*/
	/** gogoinflight のSSID */
	public static final String[] WIFI_SSID_GOGOINFLIGHT = {
		"gogoinflight",
		"Example Skyways"
	};


		/*-----------------------------------------------*
		 * ベーシック認証情報
		 * (1)ホスト, (2)PATH, (3)ID、(4)PW、(5)REALM
		 * パスは指定しない場合""か、nullを設定する。
		 *-----------------------------------------------*/
	public static final String BASIC_AUTH[][] = {
			{"www.airline.example", "/mobile/appli/schedule/", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"www.airline.example", "", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"203.0.113.10", "", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"jit.domservice.airline.example", "", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"jit.sp.airline.example", "", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"jit2.sp.airline.example", "", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"jit.sp5971.airline.example", "", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"jit2.sp5971.airline.example", "", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"api.domservice.airline.example", "", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"sp.airline.example", "/appli/flightNavi/xml/", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"sp.airline.example", "/appli/flightNavi/img/photo/", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
			{"sp.airline.example", "", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "UserAuthentication: "},
	};

	public static final String[] URLS_TO_RETURN_TO_MODULE = {
		"http://www.airline.example/", "https://www.airline.example/","http://sp.airline.example/", "https://sp.airline.example/",
		"http://sp.airline.example/inter/", "https://sp.airline.example/inter/","http://sp.airline.example/dom/", "https://sp.airline.example/dom/"
	};
}
