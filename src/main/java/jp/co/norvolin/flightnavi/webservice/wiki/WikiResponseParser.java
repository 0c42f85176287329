/*
 * Returns a JSON parser for every action; subclasses turn the response body into a
 * WikiResponseDto.
 */
package jp.co.norvolin.flightnavi.webservice.wiki;

public abstract class WikiResponseParser {

    public static WikiResponseParser newParser(String action) {

        return new WikiResponseJsonParser();
    }

    public abstract WikiResponseDto parse(String response);
}
