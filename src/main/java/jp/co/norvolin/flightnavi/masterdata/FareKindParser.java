/*
 * Extracts fare kind names from the first data element whose id is FareKindList, tagging each one
 * with the caller's DomInt. The state flag turns on at that element, and the next data start tag
 * of any id ends the scan. Empty input or a parse or I/O error gives null, and a document without
 * such a list gives an empty list.
 */
package jp.co.norvolin.flightnavi.masterdata;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 運賃種別情報のパーサークラス<br>
 */
public class FareKindParser extends MasterDataParser<List<? extends FareKind>> {

	/**
	 * パース処理<br>
	 * 
	 * @param source パースする対象文字列
	 * @param domInt 国内/国際区分
	 * @return 運賃種別のリスト
	 */
	@Override
	public List<FareKind> parse(String source, DomInt domInt) {
		if (TextUtils.isEmpty(source)) {
			return null;
		}

		// 最初のBOMを取り除く
		if (source.charAt(0) == '\uFEFF') {
			source = source.substring(1);
		}

		// 運賃種別の取り出し状態フラグ
		int fareKindListState = 0;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(source));
			parser.nextTag();

			List<FareKind> list = new ArrayList<FareKind>();

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String name = parser.getName();
				// Once the flag is set, any data tag ends the scan, so name elements in a later
				// data section, such as a following <data id="Other">, are never read.
				if (name.equalsIgnoreCase("data")) {
					// 運賃種別リストの取得が終わったら、処理から抜ける。
					if (fareKindListState != 0) {
						break;
					}
					// 運賃種別リストの開始
					final String id = parser.getAttributeValue(null, "id");
					if (id.equalsIgnoreCase("FareKindList")) {
						fareKindListState = 1;
						continue;
					}
				}
				// 運賃種別リストの中なら(fareKindListState != 0)
				if (fareKindListState != 0) {
					// 要素名が"name"なら取り込む。
					if (name.equalsIgnoreCase("name")) {
						final String code = parser.getAttributeValue(null, "code");
						// nextText reads the element's text and throws XmlPullParserException if
						// the name element holds child tags, which makes the whole parse return
						// null.
						final String fareName = parser.nextText();
						list.add(new FareKind(code, fareName, domInt));
					}
				}
			}
			return list;
		} catch (XmlPullParserException e) {
			Logger.d(e);
			return null;
		} catch (IOException e) {
			Logger.d(e);
			return null;
		}
	}
}
