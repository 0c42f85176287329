/*
 * Turns a city XML string into City objects with a pull parser. A city tag starts a new City from
 * its isCity and code attributes. The following imageUrl tag sets the URL and DomInt and adds that
 * City to the list, so a city without imageUrl is not returned. Empty input or a parse or I/O
 * error returns null.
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

public class CityDrumParser extends MasterDataParser<List<? extends City>> {

    @Override
    public List<City> parse(String xml, DomInt domInt) {

        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            List<City> masters = new ArrayList<>();

            City city = null;

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if (name.equalsIgnoreCase("city")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; a missing
                    // attribute or "1" gives false.
                    Boolean isCity = Boolean.valueOf(parser.getAttributeValue(null, "isCity"));

                    city = new City(isCity);
                    city.setAirportCode(parser.getAttributeValue(null, "code"));
                } else if (name.equalsIgnoreCase("imageUrl")) {
                    city.setImgUrl(parser.nextText()).setDomInt(domInt);
                    masters.add(city);
                }
            }
            return masters;
        } catch (XmlPullParserException e) {
            Logger.d(e);
        } catch (IOException e) {
            Logger.d(e);
        }
        return null;
    }

}
