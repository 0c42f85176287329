/*
 * Maps each departure/arrival multi category to the string stored in the DB, and back again.
 * getValue gives the stored string. getDepArrMulti looks the string up in a map that the holder
 * class fills from values() the first time it is used, once every constant exists. A string with
 * no match yields null.
 */
package jp.co.norvolin.flightnavi.masterdata;

import java.util.HashMap;
import java.util.Map;

/**
 * 出発地/到着地のマルチ区分<br>
 */
public enum DepArrMulti {
	/** 出発地マルチフラグ */
	DEPARTURE("departure"),
	/** 到着地マルチフラグ */
	ARRIVAL("arrival"),
	/** NO_MULTIフラグ */
	NO_MULTI("no_multi"),
	/** NO_MULTI（日本を除く）フラグ */
	NO_MULTI_EXCLUDE_JAPAN("no_multi_exclude_japan");

	private String value;

	private DepArrMulti(String value) {
		this.value = value;
	}

	/**
	 * 値を取得します。<br>
	 *
	 * @return 値の文字列
	 */
	public String getValue() {
		return value;
	}

	/**
	 * DB保存用の文字列から列挙子を返します。<br>
	 *
	 * @param value DB保存用の文字列
	 * @return 列挙子
	 */
	public static DepArrMulti getDepArrMulti(String value) {
		return LazyInitializHolder.valueToEnum.get(value);
	}
	
	/**
	 * ホルダークラス<br>
	 *
	 */
	private static class LazyInitializHolder {
		/**
		 * DB保存用の文字列から列挙子を取得するためのマップ<br>
		 */
		static final Map<String, DepArrMulti> valueToEnum = new HashMap<String, DepArrMulti>(){{
			for(DepArrMulti e : DepArrMulti.values()){
			  put(e.getValue(), e);
			}  
	    }};
	}
}
