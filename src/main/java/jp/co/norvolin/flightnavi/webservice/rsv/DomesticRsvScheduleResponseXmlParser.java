/*
 * Turns a reservation-schedule XML response string into an RsvScheduleResponseDto by streaming
 * through it with Android's pull parser. Each start tag is matched case-insensitively against
 * known names. Group tags (head, flightInfo, segInfo) and the first field of a group (boardYear,
 * depApoCd, arrApoCd) create a new object and attach it to its parent. Other leaf tags copy their
 * text into the object most recently created for their group, so the result depends on document
 * order rather than nesting. Parse or read failures are logged and yield null.
 */
package jp.co.norvolin.flightnavi.webservice.rsv;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import jp.co.norvolin.flightnavi.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DomesticRsvScheduleResponseXmlParser extends RsvScheduleResponseParser {
    @Override
    public RsvScheduleResponseDto parse(String in) {
        // Null or empty input yields null without creating a parser, the same result a caller gets
        // on a parse failure.
        if (in == null || in.isEmpty()) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(in));
            // Moves to the root element's start tag; because the loop calls next() before reading,
            // the root itself is never matched against the tag names.
            parser.nextTag();
            RsvScheduleResponseDto dto = new RsvScheduleResponseDto();
            // These hold the object most recently created for each group, and later leaf tags
            // write into them, so each leaf tag must come after the tag that creates its holder.
            HeaderDto header = null;
            FlightDto flight = null;
            SegmentDto segment = null;
            SegmentDto.Itinerary boardDay = null;
            SegmentDto.Airport depArport = null;
            SegmentDto.Airport arrArport = null;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Text and end-tag events are skipped; nextText() below consumes an element's text
                // and leaves the parser on its end tag.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // head
                if (name.equalsIgnoreCase("head")) {
                    // Each head tag replaces the response's header, and later version, authKey and
                    // responseTime values go into the newest one.
                    header = new HeaderDto();
                    dto.setHeader(header);
                } else if (name.equalsIgnoreCase("version")) {
                    header.setVersion(parser.nextText());
                } else if (name.equalsIgnoreCase("authKey")) {
                    header.setAuthKey(parser.nextText());
                } else if (name.equalsIgnoreCase("responseTime")) {
                    header.setResponseTime(parser.nextText());

                    // body
                } else if (name.equalsIgnoreCase("resultCode")) {
                    dto.setResultCode(parser.nextText());
                } else if (name.equalsIgnoreCase("baseTime")) {
                    dto.setBaseTime(parser.nextText());
                } else if (name.equalsIgnoreCase("effectiveDays")) {
                    dto.setEffectiveDays(parser.nextText());
                } else if (name.equalsIgnoreCase("domPnrReference")) {
                    // カンマ区切りの文字列の可能性があるから分解
                    String pnrs = parser.nextText();
                    if (pnrs == null || pnrs.isEmpty()) {
                        continue;
                    }
                    // For example "A1,B2" adds A1 and B2; the empty piece from "A1,,B2" is dropped
                    // by addPnrReference, and spaces around commas are kept.
                    String[] pnrReferences = pnrs.split(",");
                    for (String s : pnrReferences) {
                        dto.addPnrReference(s);
                    }

                    // flightInfo
                } else if (name.equalsIgnoreCase("flightInfo")) {
                    // アイテムの開始
                    flight = new FlightDto();
                    // Every flightInfo appends a new FlightDto, so the flights list follows
                    // document order.
                    dto.addFlight(flight);
                } else if (name.equalsIgnoreCase("pnrReference")) {
                    flight.setPnrReference(parser.nextText());

                    // segInfo
                } else if (name.equalsIgnoreCase("segInfo")) {
                    segment = new SegmentDto();
                    // A flight holds one segment, so a second segInfo after the same flightInfo
                    // replaces the first.
                    flight.setSegment(segment);
                } else if (name.equalsIgnoreCase("airline")) {
                    segment.setAirline(parser.nextText());
                } else if (name.equalsIgnoreCase("flightNo")) {
                    segment.setName(parser.nextText());
                } else if (name.equalsIgnoreCase("boardYear")) {
                    // boardYear opens a new itinerary; boardMonth, boardDay and depTime then fill
                    // that same object.
                    boardDay = new SegmentDto.Itinerary();
                    segment.setBoardingDay(boardDay);
                    boardDay.setYear(parser.nextText());
                } else if (name.equalsIgnoreCase("boardMonth")) {
                    boardDay.setMonth(parser.nextText());
                } else if (name.equalsIgnoreCase("boardDay")) {
                    boardDay.setDay(parser.nextText());
                } else if (name.equalsIgnoreCase("depApoCd")) {
                    // The departure airport is created when its code arrives, and depApo1 and
                    // depApo2 then set its names; arrApoCd works the same with arrApo1 and
                    // arrApo2.
                    depArport = new SegmentDto.Airport();
                    segment.setDepartureAirport(depArport);
                    depArport.setCode(parser.nextText());
                } else if (name.equalsIgnoreCase("arrApoCd")) {
                    arrArport = new SegmentDto.Airport();
                    segment.setArrivalAirport(arrArport);
                    arrArport.setCode(parser.nextText());
                } else if (name.equalsIgnoreCase("depApo1")) {
                    depArport.setName1(parser.nextText());
                } else if (name.equalsIgnoreCase("arrApo1")) {
                    arrArport.setName1(parser.nextText());
                } else if (name.equalsIgnoreCase("depApo2")) {
                    depArport.setName2(parser.nextText());
                } else if (name.equalsIgnoreCase("arrApo2")) {
                    arrArport.setName2(parser.nextText());
                } else if (name.equalsIgnoreCase("depTime")) {
                    boardDay.setTime(parser.nextText());
                } else if (name.equalsIgnoreCase("arrTime")) {
                    // The arrival gets its own itinerary carrying only a time, so its year, month
                    // and day stay null.
                    SegmentDto.Itinerary itinerary = new SegmentDto.Itinerary();
                    itinerary.setTime(parser.nextText());
                    segment.setArrivalTime(itinerary);
                } else if (name.equalsIgnoreCase("rsvKind")) {
                    // An empty or non-numeric rsvKind and unmatched numbers map to UNKNOWN.
                    segment.setRsvKind(RsvKindEnum.getEnum(parser.nextText()));
                }
            }
            // Tags absent from the response leave their fields null or the lists empty.
            return dto;
        } catch (XmlPullParserException e) {
            // Malformed XML and read errors are only logged; both fall through to the null return.
            Logger.d(e);
        } catch (IOException e) {
            Logger.d(e);
        }
        return null;
    }
}
