/*
 * Turns the search service's XML response into a list of TravelReportDto in one forward pass with
 * an XmlPullParser. An item start tag opens a new report and photo list, and child element texts
 * are copied into the current report or the latest photo entry. The item end tag attaches the
 * photo list and appends the report. Items whose carrier text contains the fixed code are dropped,
 * and any XML or read error makes parse() return null rather than a partial list.
 */
package jp.co.norvolin.flightnavi.webservice.travel;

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
 * 4travel トラベログ Parserクラス
 * 
 */
public class TravelReportParser {

	/**
	 * レスポンスのXMLをTravelReportDtoのリストに変換<br/>
	 * ただしANAは除外
	 * 
	 * @param xmlText レスポンスのXML
	 * @return TravelReportDtoのリスト（解析失敗時はnull）
	 */
	public List<TravelReportDto> parse(String xmlText) {

		if (TextUtils.isEmpty(xmlText)) {
			return null;
		}

		XmlPullParser parser = Xml.newPullParser();
		try {

			parser.setInput(new StringReader(xmlText));
			parser.nextTag();

			TravelReportDto dto = null; // parse用オブジェクト
			List<TravelReportDetailDto> detailList = null; // parse用オブジェクト
			TravelReportDetailDto detailDto = null; // parse用オブジェクト
			List<TravelReportDto> travelList = new ArrayList<TravelReportDto>(); // 最終的な戻り値

			while (parser.next() != XmlPullParser.END_DOCUMENT) {

				final String tagName = parser.getName();

				// 終了タグに至った場合
				if (parser.getEventType() == XmlPullParser.END_TAG
						&& tagName.equalsIgnoreCase("item")) {
					dto.setDetailList(detailList);
					travelList.add(dto);
					continue;
				}

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				if (tagName.equalsIgnoreCase("item")) {
					dto = new TravelReportDto();
					detailList = new ArrayList<TravelReportDetailDto>();
					continue;
				}

				if (tagName.equalsIgnoreCase("albumtitle")) {
					// After next() the parser sits on the element's text, so getText() returns its
					// content; an empty element yields its end tag instead, where getText() gives
					// null.
					parser.next();
					dto.setAlbumtitle(parser.getText());
					continue;
				}

				if (tagName.equalsIgnoreCase("description")) {
					parser.next();
					dto.setDescription(toBlank(parser.getText()));
				}

				if (tagName.equalsIgnoreCase("area")) {
					parser.next();
					dto.setArea(parser.getText());
					continue;
				}

				final String ANA = "ANA";
				if (tagName.equalsIgnoreCase("carrier")) {
					parser.next();

					// ANAの場合はitemの終了タグまで読み飛ばして除外する
					if (toBlank(parser.getText()).indexOf(ANA) != -1) {
						// The inner loop stops on the item's end tag, so the outer loop's next()
						// moves past it and the end-item branch never adds this report.
						while (true) {
							parser.next();
							String tag = parser.getName();
							if (parser.getEventType() == XmlPullParser.END_TAG
									&& tag.equalsIgnoreCase("item")) {
								break;
							}
						}
					}

					continue;
				}

				if (tagName.equalsIgnoreCase("traveler")) {
					parser.next();
					dto.setTraveler(parser.getText());
					continue;
				}

				if (tagName.equalsIgnoreCase("picture")) {
					parser.next();
					dto.setPictureSmall(parser.getText());
					dto.setPictureLarge(getLargePictUrl(dto.getPictureSmall()));
					continue;
				}

				if (tagName.equalsIgnoreCase("fromdate")) {
					parser.next();
					dto.setFromdate(parser.getText());
					continue;
				}

				if (tagName.equalsIgnoreCase("todate")) {
					parser.next();
					dto.setTodate(parser.getText());
					continue;
				}

				if (tagName.equalsIgnoreCase("picturl")) {

					// Each picturl opens a new photo entry, and a following pictcomment is stored
					// on this latest entry.
					detailDto = new TravelReportDetailDto();
					detailList.add(detailDto);
					parser.next();
					detailDto.setPicturlSmall(parser.getText());
					detailDto
							.setPicturlLarge(getLargePictUrl(detailDto
									.getPicturlSmall()));
				}

				if (tagName.equalsIgnoreCase("pictcomment")) {
					parser.next();
					detailDto.setPictcomment(toBlank(parser.getText()));
				}

				if (tagName.equalsIgnoreCase("uptimestamp")) {
					parser.next();
					dto.setUptimestamp(parser.getText());
				}

			}
			return travelList;
		} catch (XmlPullParserException e) {
			Logger.d(e);
			return null;
		} catch (IOException e) {
			Logger.d(e);
			return null;
		}

	}

	/**
	 * Derives the large image URL by replacing every "sml" with "lrg", so "photo_sml.jpg" becomes
	 * "photo_lrg.jpg"; null gives an empty string.
	 */
	private String getLargePictUrl(String url) {
		if (url == null)
			return "";
		return url.replaceAll("sml", "lrg");
	}

	private String toBlank(String text) {
		if (text == null)
			return "";
		return text;
	}

}
