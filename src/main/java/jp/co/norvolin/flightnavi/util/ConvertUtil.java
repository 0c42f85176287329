/*
 * Turns a search keyword into lowercase half-width Latin letters and hiragana. convertKeyword
 * tests character classes with the regex helpers and converts in a fixed order. The order matters:
 * NFKC outputs full-width katakana, which only the last step turns into hiragana.
 */
package jp.co.norvolin.flightnavi.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * 文字変換に関するUtilクラス
 */
public class ConvertUtil {

	/** 英字（小文字） */
	private static final String sLowercase = "a-z";

	/** 英字（大文字） */
	private static final String sUppercase = "A-Z";

	/** 英字（全角） */
	private static final String sFullAlpha = "\uff21-\uff5a";

	/** 調査対象仮名：ひらがな */
	private static final String sHiragana = "\\u3040-\\u309F";

	/** 調査対象仮名：全角カタカナ */
	private static final String sFullKatakana = "\\u30A0-\\u30FF";

	/** 調査対象仮名：半角カタカナ */
	private static final String sHalfKatakana = "\\uFF65-\\uFF9F";

	/**
	 * 文字列が指定された文字列のみで構成されているかどうかを確認するための正規表現を返す
	 *
	 * @param s 対象文字列
	 * @return 正規表現
	 */
	private static String toMatchRegex(String s) {
		StringBuilder sb = new StringBuilder();
		sb.append("^");
		// For "a-z" this yields "^[a-z]+$"; at least one character is required, so an empty string
		// never matches.
		sb.append("[").append(s).append("]+");
		sb.append("$");
		return new String(sb);
	}

	/**
	 * 文字列が指定された文字列を含んでいるかどうかを確認するための正規表現を返す
	 *
	 * @param s 対象文字列
	 * @return 正規表現
	 */
	private static String includingRegex(String s) {
		StringBuilder sb = new StringBuilder();
		// For "a-z" this yields ".*[a-z].*", so matches() is true when any single character falls
		// in the class.
		sb.append(".*").append("[").append(s).append("]").append(".*");
		return new String(sb);
	}

	/**
	 * 検索キーワードを、夫々の文字種別に対応した形式へ変換する
	 *
	 * @param stationName 検索対象駅名
	 * @return 検索キーワード
	 */
	public static String convertKeyword(String stationName) {

		// ひらがな or 英字（小文字）のみである場合は、何の処理を行わずして、そのまま検索キーワードとする
		if (stationName.matches(toMatchRegex(sHiragana + sLowercase))) {
			return stationName;
		}

		// 対象文字が英字（全角）の場合は、英字（半角）へ変換する
		if (stationName.matches(includingRegex(sFullAlpha))) {
			stationName = convertFullAlphaToHalfAlpha(stationName);
		}

		// 英字（大文字）の場合は、小文字へ変換する
		if (stationName.matches(includingRegex(sUppercase))) {
			stationName = stationName.toLowerCase(Locale.ENGLISH);
		}

		// 対象文字が半角カタカナの場合は、全角カタカナ文字に変換する
		if (stationName.matches(includingRegex(sHalfKatakana))) {
			// NFKC also joins a half-width kana with its voiced mark, so ｶﾞ becomes ガ.
			stationName = Normalizer.normalize(stationName, Normalizer.Form.NFKC);
		}

		// 対象文字が全角カタカナの場合は、ひらがな文字に変換する
		if (stationName.matches(includingRegex(sFullKatakana))) {
			stationName = convertFullKatakanaToHiragana(stationName);
		}

		return stationName;
	}

	/**
	 * 入力された文字が全角英数文字の場合に半角に変換する
	 *
	 * @param source 変換対象文字
	 * @return 変換後文字
	 */
	private static String convertFullAlphaToHalfAlpha(String source) {
		StringBuilder sb = new StringBuilder(source);
		int len = sb.length();
		for (int i = 0; i < len; i++) {
			char c = sb.charAt(i);
			// 全角英数と半角の差
			int FULL_TO_HALF = 0xFEE0;
			// 全角英字
			if ('\uFF21' <= c && c <= '\uFF3A' || '\uFF41' <= c && c <= '\uFF5A') {
				// For example, U+FF21 minus 0xFEE0 gives U+0041 'A'. Only letters are shifted, so
				// full-width digits stay as they are.
				sb.setCharAt(i, (char) (c - FULL_TO_HALF));
			}
		}
		return sb.toString();
	}

	/**
	 * 全角カタカナをひらがなに変換
	 *
	 * @param source 変換対象文字
	 * @return 変換後文字
	 */
	private static String convertFullKatakanaToHiragana(String source) {

		StringBuilder sb = new StringBuilder(source);

		for (int i = 0; i < sb.length(); i++) {
			int c = sb.charAt(i);
			if (0x30A1 <= c && c <= 0x30F3) {
				// Shifts by -0x60, so ア (U+30A2) becomes あ (U+3042).
				sb.setCharAt(i, (char) (c + 0x3041 - 0x30A1));
			} else if (c == 0x30F4) {
				// ヴ → う + 濁点
				sb.setCharAt(i, (char) (0x3046));
				// ++i steps past the inserted mark so it is not examined again. The loop rereads
				// sb.length() because the string grows.
				sb.insert(++i, (char) (0x309b));
			}
		}
		return sb.toString();
	}
}
