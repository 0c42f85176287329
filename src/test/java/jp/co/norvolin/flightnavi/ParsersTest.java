/*
 * Feeds hand-built plist, JSON and XML strings to four parsers and checks the DTO fields they
 * fill. It also checks how each parser reports failure. The weather parser returns null for a
 * non-zero status, and the travel parser returns null for unclosed XML. The Wikipedia parser turns
 * an error object into an error-shaped DTO. The reservation cases also check that a blank
 * domPnrReference in a later flight keeps the earlier list, and that an empty or non-numeric
 * rsvKind becomes UNKNOWN. Each test builds its own parser, so no state is shared.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import jp.co.norvolin.flightnavi.masterdata.Weather;
import jp.co.norvolin.flightnavi.masterdata.WeatherParser;
import jp.co.norvolin.flightnavi.webservice.rsv.RsvKindEnum;
import jp.co.norvolin.flightnavi.webservice.rsv.RsvScheduleResponseDto;
import jp.co.norvolin.flightnavi.webservice.rsv.RsvScheduleResponseParser;
import jp.co.norvolin.flightnavi.webservice.rsv.SegmentDto;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportDto;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportParser;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiResponseDto;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiResponseJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weather plist, Wikipedia parse JSON, reservation schedule and travel report XML become their DTOs; each rejects its error form. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Builds a one-city plist whose status_code is the argument: 0 is the form that parses, and 1
     * is the error form checked below.
     */
    private static String weather(int status) {
        return "<plist><dict><key>status_code</key><integer>" + status + "</integer>"
                + "<key>weather</key><array><dict>"
                + "<key>cityCode</key><string>HND</string>"
                + "<key>weather_gif_url</key><string>https://w.example/100.gif</string>"
                + "<key>highest_temperature</key><string>18</string>"
                + "<key>lowest_temperature</key><string>9</string>"
                + "</dict></array></dict></plist>";
    }

    @Test
    public void weatherPlistGivesOneRecordPerCityAndNullOnErrorStatus() {
        List<Weather> list = new WeatherParser().parse(weather(0), null);
        assertEquals(1, list.size());
        Weather w = list.get(0);
        assertEquals("HND", w.getCityCode());
        assertEquals("https://w.example/100.gif", w.getGifUrl());
        assertEquals("18", w.getHighestTemperature());
        assertEquals("9", w.getLowestTemperature());

        // The same city data with status_code 1 gives null rather than an empty list.
        assertNull(new WeatherParser().parse(weather(1), null));
    }

    @Test
    public void wikiJsonGivesTitleUrlAndSummaryFromInfoboxOrTheError() {
        // The backslash-quote sequences keep the HTML attribute quotes valid inside the JSON
        // string below. The expected summary has only the paragraph and the list item after the
        // infobox table. The lead paragraph, the link markup and everything after the h2 heading
        // are left out.
        String html = "<p>前置き</p><table class=\\\"infobox\\\"><tr><td>IATA: HND</td></tr></table>"
                + "<p>東京国際空港は<a href=\\\"/wiki/x\\\">東京都</a>の空港。</p><ul><li>滑走路4本</li></ul>"
                + "<h2>歴史</h2><p>後の段落</p>";
        WikiResponseDto dto = new WikiResponseJsonParser().parse(
                "{\"parse\":{\"title\":\"東京国際空港\",\"text\":{\"*\":\"" + html + "\"}}}");
        assertEquals("東京国際空港", dto.getTitle());
        // The page URL is expected to be the title appended to a fixed wiki path, since the JSON
        // has no URL field.
        assertEquals("http://ja.wikipedia.org/wiki/東京国際空港", dto.getPageUrl());
        assertEquals("東京国際空港は東京都の空港。滑走路4本", dto.getSummary());

        // For an error object, the DTO carries the error code as its title, the info text as its
        // summary and an empty page URL.
        WikiResponseDto err = new WikiResponseJsonParser().parse(
                "{\"error\":{\"code\":\"missingtitle\",\"info\":\"The page does not exist.\"}}");
        assertEquals("missingtitle", err.getTitle());
        assertEquals("The page does not exist.", err.getSummary());
        assertEquals("", err.getPageUrl());
    }

    @Test
    public void travelXmlSkipsAnaItemsDerivesLargePicturesAndNullOnBrokenXml() {
        // The %s is the carrier, so one template yields two items that differ only there.
        String item = "<item><albumtitle>札幌の旅</albumtitle><description>冬</description>"
                + "<area>北海道</area><carrier>%s</carrier><traveler>taro</traveler>"
                + "<picture>https://p.example/a_sml.jpg</picture><fromdate>2024-01-10</fromdate>"
                + "<todate>2024-01-12</todate><picturl>https://p.example/b_sml.jpg</picturl>"
                + "<pictcomment>雪</pictcomment><uptimestamp>2024-01-13 10:00:00</uptimestamp></item>";
        List<TravelReportDto> list = new TravelReportParser().parse(
                "<result>" + String.format(item, "JAL") + String.format(item, "ANA") + "</result>");
        // Of the two items, only the first is kept; the item with the second carrier value is
        // dropped.
        assertEquals(1, list.size());
        TravelReportDto dto = list.get(0);
        assertEquals("札幌の旅", dto.getAlbumtitle());
        assertEquals("北海道", dto.getArea());
        // The large URL is the small one with _sml replaced by _lrg, for example a_sml.jpg becomes
        // a_lrg.jpg. The detail entry's picturl is derived the same way.
        assertEquals("https://p.example/a_lrg.jpg", dto.getPictureLarge());
        assertEquals("https://p.example/b_lrg.jpg", dto.getDetailList().get(0).getPicturlLarge());
        assertEquals("雪", dto.getDetailList().get(0).getPictcomment());

        // The albumtitle element is never closed, so the XML is malformed and the parser gives
        // null.
        assertNull(new TravelReportParser().parse("<result><item><albumtitle>x</result>"));
    }

    /**
     * Builds one flight: its domPnrReference list, its pnrReference and one segment with a fixed
     * airline, year and month. Each airport's name1 and name2 are its code with 1 or 2 appended,
     * and the times are fixed at 0830 and 0935.
     */
    private static String rsvFlight(String pnrs, String pnr, String no, String dep, String arr, String day) {
        return "<domPnrReference>" + pnrs + "</domPnrReference><flightInfo><pnrReference>" + pnr + "</pnrReference>"
                + "<segInfo><airline>JL</airline><flightNo>" + no + "</flightNo><boardYear>2026</boardYear>"
                + "<boardMonth>12</boardMonth><boardDay>" + day + "</boardDay>"
                + "<depApoCd>" + dep + "</depApoCd><depApo1>" + dep + "1</depApo1><depApo2>" + dep + "2</depApo2>"
                + "<arrApoCd>" + arr + "</arrApoCd><arrApo1>" + arr + "1</arrApo1><arrApo2>" + arr + "2</arrApo2>"
                + "<depTime>0830</depTime><arrTime>0935</arrTime><rsvKind>1</rsvKind></segInfo></flightInfo>";
    }

    @Test
    public void rsvScheduleXmlGivesEveryFlightWithItsSegmentPastAnEmptyPnrList() {
        // The first flight carries the comma list "A1,B2", and the second carries an empty list.
        RsvScheduleResponseDto dto = RsvScheduleResponseParser.newInstance().parse("<response><body>"
                + "<resultCode>0</resultCode>" + rsvFlight("A1,B2", "A1", "101", "HND", "ITM", "20")
                + rsvFlight("", "B2", "102", "ITM", "HND", "21") + "</body></response>");

        assertEquals("0", dto.getResultCode());
        // The comma list is split into two references, and the second flight's empty list does not
        // replace them.
        assertEquals(List.of("A1", "B2"), dto.getPnrReferences());
        assertEquals(2, dto.getFlights().size());
        SegmentDto second = dto.getFlights().get(1).getSegment();
        assertEquals("B2", dto.getFlights().get(1).getPnrReference());
        // The segment's name is the flightNo. The departure time 0830 sits on the boarding day
        // object, while 0935 goes to the arrival time.
        assertEquals("102", second.getName());
        assertEquals("21", second.getBoardingDay().getDay());
        assertEquals("0830", second.getBoardingDay().getTime());
        assertEquals("0935", second.getArrivalTime().getTime());
        assertEquals("ITM1", second.getDepartureAirport().getName1());
        assertEquals("HND2", second.getArrivalAirport().getName2());
        // An rsvKind of 1 maps to DOM.
        assertEquals(RsvKindEnum.DOM, second.getRsvKind());
        assertEquals("HND", dto.getFlights().get(0).getSegment().getDepartureAirport().getCode());
    }

    @Test
    public void travelItemWithAnEmptyCarrierIsKept() {
        // An empty carrier element does not match the dropped carrier value, so the item stays.
        List<TravelReportDto> list = new TravelReportParser().parse(
                "<result><item><carrier></carrier><traveler>taro</traveler></item></result>");
        assertEquals("taro", list.get(0).getTraveler());
    }

    @Test
    public void rsvKindEmptyOrNotANumberIsUnknown() {
        // Swaps the rsvKind text 1 for each value; both must map to UNKNOWN instead of failing.
        for (String kind : new String[] {"", "x"}) {
            RsvScheduleResponseDto dto = RsvScheduleResponseParser.newInstance().parse("<response><body>"
                    + rsvFlight("A1", "A1", "101", "HND", "ITM", "20").replace(">1</rsvKind>", ">" + kind + "</rsvKind>") + "</body></response>");
            assertEquals(RsvKindEnum.UNKNOWN, dto.getFlights().get(0).getSegment().getRsvKind());
        }
    }
}
