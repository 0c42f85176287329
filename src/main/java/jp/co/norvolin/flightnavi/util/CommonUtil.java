package jp.co.norvolin.flightnavi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 共通処理に関するUtilクラス
 */
public class CommonUtil extends jp.co.norvolin.util.CommonUtil {

	/**
	 * 文字列のURLエンコーディング
	 *
	 * @param source ソース文字列
	 * @return エンコード後文字列
	 */
	public static String encode(String source) {
		try {
			// Form encoding: spaces become '+' and other characters become %XX UTF-8 bytes. The
			// result is null if the encoding is rejected.
			source = URLEncoder.encode(source, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.d(e);
			source = null;
		}
		return source;
	}

	/**
	 * チェックされた文字列に、指定された文字列群のいずれかが含まれるかどうかを確認する
	 *
	 * @param src チェックされる文字列
	 * @param words 指定された文字列群
	 * @return true：含まれる | false：含まれない
	 */
	public static boolean contains(String src, String[] words) {
		// words must not hold null elements, since String.contains(null) throws. An empty array
		// gives false, and an empty string in words matches any src.
		if (src == null || words == null) {
			return false;
		}

		boolean rtn = false;
		for (String word : words) {
			if (src.contains(word)) {
				rtn = true;
				break;
			}
		}

		return rtn;
	}
}
