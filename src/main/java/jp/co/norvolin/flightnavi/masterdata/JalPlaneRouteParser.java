/*
 * Turns route XML into JalPlaneRoute objects, each stamped with the no attribute of the last group
 * tag before it. Only the codes are filled in. Coordinates are passed as null, and the names and
 * the multi and online flags keep their defaults. Empty input or an XML or I/O error returns null.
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
 * JalPlane固有ルート マスターデータのパーサークラス<br>
 */
public class JalPlaneRouteParser {

	/**
	 * パース処理<br>
	 * 
	 * @param source パースする対象文字列
	 * @return ルート情報のリスト
	 */
	public List<JalPlaneRoute> parse(String source) {
		if (TextUtils.isEmpty(source)) {
			return null;
		}

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(source));
			parser.nextTag();

			List<JalPlaneRoute> planeRoutes = new ArrayList<JalPlaneRoute>();
			// Routes that appear before any group tag keep this empty group number, and a group
			// tag without a no attribute sets it to null.
			String groupNo = "";

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String name = parser.getName();
				if (name.equalsIgnoreCase("group")) {
					groupNo = parser.getAttributeValue(null, "no");
				} else if (name.equalsIgnoreCase("route")) {
					String dep = parser.getAttributeValue(null, "dep");
					String arr = parser.getAttributeValue(null, "arr");
					JalPlaneRoute route = new JalPlaneRoute(groupNo, dep, arr, null, null, null, null);
					planeRoutes.add(route);
				}
			}
			return planeRoutes;
		} catch (XmlPullParserException e) {
			Logger.d(e);
			return null;
		} catch (IOException e) {
			Logger.d(e);
			return null;
		}
	}
}
