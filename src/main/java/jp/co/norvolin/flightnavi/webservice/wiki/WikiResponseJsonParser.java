/*
 * Reads the response body as JSON with Gson into a WikiPage and wraps it in a WikiResponseDto.
 */
package jp.co.norvolin.flightnavi.webservice.wiki;

import com.google.gson.Gson;

public class WikiResponseJsonParser extends WikiResponseParser {

    @Override
    public WikiResponseDto parse(String response) {

        Gson gson = new Gson();

        WikiPage page = gson.fromJson(response, WikiPage.class);

        return new WikiResponseDto(page);
    }
}
