/*
 * Parses a plist-style XML response into a list of Weather records by reading pull-parser events
 * and pairing each "key" element's text with the value element that follows it. Boolean flags
 * remember which key was seen last, and the next matching value element fills the corresponding
 * field. Null or empty input, XML or IO errors, and a status_code whose integer value is not "0"
 * all make the method return null. A new Weather is started at each cityCode key and is appended
 * only when its lowest_temperature string is read, so each record needs cityCode first and
 * lowest_temperature last.
 */
package jp.co.norvolin.flightnavi.masterdata;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherParser extends MasterDataParser<List<? extends Weather>>{
    private final String RESULT_SUCCESS = "0";

    private final String STATUS_CODE = "status_code";
    private final String CITY_CODE = "cityCode";
    private final String WEATHER_GIF_URL = "weather_gif_url";
    private final String HIGHEST_TEMPERATURE = "highest_temperature";
    private final String LOWEST_TEMPERATURE = "lowest_temperature";

    @Override
    public List<Weather> parse(String rawXml, DomInt di) {
        if(rawXml == null || rawXml.isEmpty()) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(rawXml));

            // nextTag moves to the root start element, so the loop's first next() begins inside it
            // and the root itself is never treated as a key or value.
            parser.nextTag();
            String elementName;
            boolean required_status_code = false;
            boolean required_cityCode = false;
            boolean required_weather_gif_url = false;
            boolean required_highest_temperature = false;
            boolean required_lowest_temperature = false;
            boolean required_string = false;
            List<Weather> weatherList = new ArrayList<Weather>();
            Weather weather = null;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                elementName = parser.getName();
                if(elementName.equalsIgnoreCase("key")){
                    // nextText consumes the key's text and leaves the parser on its end tag, so
                    // the value element is handled by a later loop pass.
                    String key = parser.nextText();
                    if(STATUS_CODE.equals(key)){
                        required_status_code = true;
                        continue;
                    } else if(CITY_CODE.equals(key)){
                        // Any earlier Weather that never reached lowest_temperature is dropped
                        // here, and because required_string is only set at this point, string
                        // values before the first cityCode are ignored.
                        weather = new Weather();
                        required_string = true;
                        required_cityCode = true;
                        continue;
                    } else if(WEATHER_GIF_URL.equals(key)){
                        required_weather_gif_url = true;
                        continue;
                    } else if(HIGHEST_TEMPERATURE.equals(key)){
                        required_highest_temperature = true;
                        continue;
                    } else if(LOWEST_TEMPERATURE.equals(key)){
                        required_lowest_temperature = true;
                    }
                    continue;
                }
                // Example: status_code followed by integer "0" clears the flag and parsing goes
                // on, while integer "1" returns null at once and discards records already
                // collected.
                if(required_status_code && elementName.equalsIgnoreCase("integer")){
                    String text = parser.nextText();
                    if(RESULT_SUCCESS.equals(text)){
                        required_status_code = false;
                        continue;
                    }
                    return null;
                }
                if(required_string && elementName.equalsIgnoreCase("string")) {
                    // The else-if order means that when several flags are pending, cityCode is
                    // filled first and the others wait for later string elements.
                    if (required_cityCode) {
                        weather.setCityCode(parser.nextText());
                        required_cityCode = false;
                        continue;
                    } else if (required_weather_gif_url) {
                        weather.setGifUrl(parser.nextText());
                        required_weather_gif_url = false;
                        continue;
                    } else if (required_highest_temperature) {
                        weather.setHighestTemperature(parser.nextText());
                        required_highest_temperature = false;
                        continue;
                    } else if (required_lowest_temperature) {
                        weather.setLowestTemperature(parser.nextText());
                        required_lowest_temperature = false;
                        // A record reaches the list only here, so one without a lowest_temperature
                        // value is never returned.
                        weatherList.add(weather);
                    }
                }
            }
            // With no cityCode and lowest_temperature pairs this is an empty list, unlike the null
            // returned for empty input or a failed status.
            return weatherList;
        } catch (XmlPullParserException e) {
            // Parse and read errors are only logged, and control falls through to return null.
            Logger.d(e);
        } catch (IOException e) {
            Logger.d(e);
        }
        return null;
    }
}
