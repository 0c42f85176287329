/*
 * Turns an airport master XML string into Airport objects with a pull parser. The loop handles
 * only start tags and keeps the latest airport attributes, Japanese name, coordinates and keywords
 * in local variables. An Airport is built and added only when a pageName tag is read, so that tag
 * completes each record. Empty input and any parse or I/O error return null instead of a list; the
 * given DomInt is set on every airport.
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

public class AirportParser extends MasterDataParser<List<? extends Airport>> {

    @Override
    public List<Airport> parse(String xml, DomInt domInt) {

        // null or "" returns null, which callers must tell apart from the empty list a document
        // with no airports produces.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(xml));
            // Moves to the root element's start tag, so the loop below, which calls next() first,
            // never handles the root itself.
            parser.nextTag();
            List<Airport> masters = new ArrayList<>();

            Airport.Fyi fyi = null;
            Airport.Keywords<String> keywords = null;

            String area = null;
            String country = null;
            String code = null;
            String jpName = null;
            String timezone = null;
            LatLon latlon = null;

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase("airport")) {
                    area = parser.getAttributeValue(null, "area");
                    country = parser.getAttributeValue(null, "country");
                    code = parser.getAttributeValue(null, "code");
                    timezone = parser.getAttributeValue(null, "timezone");

                    // A new Fyi per airport tag; keywords and the page name read later are
                    // attached to this instance.
                    fyi = new Airport.Fyi();
                    //空港の公開の有無属性
                    fyi.setDisable(parser.getAttributeValue(null, "disable"));
                    fyi.setYp(parser.getAttributeValue(null, "yp"));
                    fyi.setFareCategory(parser.getAttributeValue(null, "fareCategory"));
                    //出発、到着、Multiの属性
                    fyi.setIsDeparture(parser.getAttributeValue(null, "isDeparture"));
                    fyi.setIsArrival(parser.getAttributeValue(null, "isArrival"));
                    fyi.setIsMulti(parser.getAttributeValue(null, "isMulti"));
                    //マルチ
                    fyi.setMultiCode(parser.getAttributeValue(null, "multiCode"));
                    //ズームの属性
                    fyi.setZoom(parser.getAttributeValue(null, "zoom"));
                    //オンラインの属性
                    fyi.setOnline(parser.getAttributeValue(null, "online"));
                    //エリアの属性
                    fyi.setPlaceId(parser.getAttributeValue(null, "placeId"));
                    fyi.setAreaType(parser.getAttributeValue(null, "areaType"));
                    fyi.setAreaKey(parser.getAttributeValue(null, "areaKey"));

                } else if (name.equalsIgnoreCase("jp")) {
                    // nextText reads the element's text and leaves the parser on its end tag.
                    jpName = parser.nextText();
                } else if (name.equalsIgnoreCase("latlon")) {
                    String lat = parser.getAttributeValue(null, "lat");
                    String lon = parser.getAttributeValue(null, "lon");
                    // LatLon receives the raw attribute strings unparsed.
                    latlon = new LatLon(lat, lon);
                } else if (name.equalsIgnoreCase("keywords")) {
                    // The new Keywords replaces the empty default in fyi, and each following
                    // keyword tag appends to it.
                    keywords = new Airport.Keywords<String>();
                    fyi.setKeywords(keywords);
                } else if (name.equalsIgnoreCase("keyword")) {
                    keywords.add(parser.nextText());
                }
                // The tag order airport, jp, latlon, keywords, keyword, keyword, pageName adds one
                // Airport with two keywords; an airport element with no pageName adds nothing.
                if (name.equalsIgnoreCase("pageName")) {
                    fyi.setWikiPageName(parser.nextText());

                    masters.add(new Airport(area, country, code, new Airport.Name(jpName))
                            .setUtc(new Airport.Utc(timezone))
                            .setLatLon(latlon)
                            .setFyi(fyi)
                            .setDomInt(domInt));
                }
            }
            return masters;
        } catch (XmlPullParserException e) {
            Logger.d(e);
        } catch (IOException e) {
            Logger.d(e);
        }
        // Reached only after an exception has been logged.
        return null;
    }
}
