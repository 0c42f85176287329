/*
 * Collects search conditions and turns them into the full GET URL used by TravelApi.
 * toRequestMessage() appends fixed format, encoding, sort and limit parameters, then the area type
 * and key when they are set, then one of two carrier parameters chosen by the domestic flag.
 */
package jp.co.norvolin.flightnavi.webservice.travel;

import android.text.TextUtils;

/**
 * 4travel トラベログレポート一覧取得用リクエストDTO
 * 
 */
public class TravelReportRequestDto {

	private final static String API_URL = "https://api.4travel.jp/Ver1.1/SearchAlbum.php";

	private String areaKey;
	private String areaType;
	/**
	 * Picks the carrier parameter: true adds carrier=9, false adds os_carrier with a fixed code.
	 */
	private boolean isDom;
	private String carrier;
	private String keyword;

	private final static String KEY_FORMAT = "format";
	private final static String KEY_IC = "ic";
	private final static String KEY_OC = "oc";
	private final static String KEY_ORDER = "order";
	private final static String KEY_MAX = "max";
	private final static String KEY_AREA_TYPE = "areatype";
	private final static String KEY_AREA_KEY = "areakey";
	private final static String KEY_CARRIER = "carrier";
	private final static String KEY_OS_CARRIER = "os_carrier";

	private final static String VALUE_FORMAT = "xml";
	private final static String VALUE_IC = "utf8";
	private final static String VALUE_OC = "utf8";
	private final static String VALUE_ORDER = "travel_date";
	private final static String VALUE_MAX = "50";

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getAreaType() {
		return areaType;
	}

	public void setAreaType(String areaType) {
		this.areaType = areaType;
	}

	public String getAreaKey() {
		return areaKey;
	}

	public void setAreaKey(String areaKey) {
		this.areaKey = areaKey;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setDomInt(boolean isDom) {
		this.isDom = isDom;
	}

	/**
	 * With areaType "1", no areaKey and a domestic search, the text after "?" becomes
	 * "format=xml&ic=utf8&oc=utf8&order=travel_date&max=50&areatype=1&carrier=9". The keyword and
	 * carrier fields are not read here.
	 */
	public String toRequestMessage() {
		StringBuilder url = new StringBuilder(API_URL);
		url.append("?");
		append(url, KEY_FORMAT, VALUE_FORMAT);
		append(url, KEY_IC, VALUE_IC);
		append(url, KEY_OC, VALUE_OC);
		append(url, KEY_ORDER, VALUE_ORDER);
		append(url, KEY_MAX, VALUE_MAX);
		append(url, KEY_AREA_TYPE, getAreaType());
		append(url, KEY_AREA_KEY, getAreaKey());
		if (isDom) {
			append(url, KEY_CARRIER, "9");
		} else {
			append(url, KEY_OS_CARRIER, "JAL");
		}

		String result = url.toString();
		// Each appended pair ends with "&", so the one after the last pair is cut off.
		if (result.endsWith("&")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Pairs with a null or empty value are skipped, so unset conditions are left out of the query;
	 * values are appended as given.
	 */
	private void append(StringBuilder url, String key, String value) {
		if (TextUtils.isEmpty(value))
			return;
		url.append(key);
		url.append("=");
		url.append(value);
		url.append("&");
	}

}
