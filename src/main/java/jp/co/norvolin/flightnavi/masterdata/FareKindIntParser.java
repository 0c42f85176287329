/*
 * Parses fare kind XML into FareKindInt objects in document order. A pull parser walks every start
 * tag. Category and group tags only update the current codes, and each fareKind tag is emitted
 * with the category and group seen last. Empty input or an XML or I/O error yields null rather
 * than an empty list.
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
 * 運賃種別(内容)情報のパーサークラス<br>
 */
public class FareKindIntParser {

	/**
	 * パース処理<br>
	 * 
	 * @param source パースする対象文字列
	 * @return 運賃種別情報のリスト
	 */
	public List<FareKindInt> parse(String source) {
		if (TextUtils.isEmpty(source)) {
			return null;
		}

		// 最初のBOMを取り除く
		if (source.charAt(0) == '\uFEFF') {
			source = source.substring(1);
		}

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(source));
			// nextTag moves onto the root element, so the loop starts after it and never treats
			// the root tag as data.
			parser.nextTag();

			// These persist across siblings, so a group stays in force after a new category
			// starts. For example, category A, group G1, category B, fareKind F gives the entry
			// (B, G1, F).
			String categoryCode = "";
			String groupCode = "";
			String groupName = "";

			List<FareKindInt> fareKinds = new ArrayList<>();
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equalsIgnoreCase("category")) {
					categoryCode = parser.getAttributeValue(null, "code");
				} else if (name.equalsIgnoreCase("group")) {
					groupCode = parser.getAttributeValue(null, "code");
					groupName = parser.getAttributeValue(null, "value");
				} else if (name.equalsIgnoreCase("fareKind")) {
					String fareKindCode = parser.getAttributeValue(null, "code");
					String fareKindName = parser.getAttributeValue(null, "value");
					String ugFlg = parser.getAttributeValue(null, "ugFlg");
					fareKinds.add(new FareKindInt(categoryCode,
							groupCode,
							groupName,
							fareKindCode,
							fareKindName,
							ugFlg));
				}
			}
			return fareKinds;
		} catch (XmlPullParserException e) {
			Logger.d(e);
			return null;
		} catch (IOException e) {
			Logger.d(e);
			return null;
		}
	}
}
