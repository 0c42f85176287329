/*
 * Maps the domestic/international category to its DB string and back, using a holder map that is
 * built on first lookup.
 */
package jp.co.norvolin.flightnavi.masterdata;

import java.util.HashMap;
import java.util.Map;

/**
 * 国内/国際区分<br>
 */
public enum DomInt {
	/** 国内フラグ */
	DOMESTIC("dom"),
	/** 国際フラグ */
	INTERNATIONAL("int"),
	/** 全件 */
	ALL(null);

	private String value;

	private DomInt(String value) {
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
	public static DomInt getDomInt(String value) {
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
		static final Map<String, DomInt> valueToEnum = new HashMap<String, DomInt>(){{
			for(DomInt e : DomInt.values()){
			  // ALL carries a null value and HashMap accepts a null key, so getDomInt(null)
			  // returns ALL, while any other unmatched string returns null.
			  put(e.getValue(), e);
			}
  	  }};
	}
}
