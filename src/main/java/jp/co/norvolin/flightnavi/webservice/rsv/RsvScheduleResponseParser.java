/*
 * Abstract base for schedule response parsers; newInstance always returns the XML-based domestic
 * parser.
 */
package jp.co.norvolin.flightnavi.webservice.rsv;

public abstract class RsvScheduleResponseParser {
    public abstract RsvScheduleResponseDto parse(String in);

    public static RsvScheduleResponseParser newInstance() {
        return new DomesticRsvScheduleResponseXmlParser();
    }
}
