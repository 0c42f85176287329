/*
 * Sends a GET to the query URL built by a WikiRequestDto through a Volley queue and reports the
 * outcome to a ResponseCallback. On success the body goes to the parser picked for the request's
 * action, is kept as the latest response and is passed on with isValid true. On failure a response
 * carrying only the request's page name is passed on with isValid false.
 */
package jp.co.norvolin.flightnavi.webservice.wiki;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class WikiApi {

    private RequestQueue mQueue;

    /**
     * Holds the last parsed response. Failures never overwrite it, so it stays null until a
     * success arrives.
     */
    private WikiResponseDto mResponse;

    public interface ResponseCallback {

        void accept(WikiResponseDto response, boolean isValid);
    }

    public WikiApi(Context context) {

        mQueue = Volley.newRequestQueue(context);
    }

    public void get(final WikiRequestDto request, final ResponseCallback callback) {

        StringRequest wikiRequest = new StringRequest(Request.Method.GET, request.toQuery(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A null body ends here without a callback, so isValid true comes only with
                        // a parsed response.
                        if (response == null) {
                            return;
                        }

                        WikiResponseParser parser = WikiResponseParser.newParser(request.getAction());
                        mResponse = parser.parse(response);
                        callback.accept(mResponse, true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request reports isValid false with the page name from the master data.
                callback.accept(new WikiResponseDto(request.getPage()), false);
            }
        });

        // Tagging with the request object lets the queue find this request by it, for example with
        // cancelAll.
        wikiRequest.setTag(request);
        mQueue.add(wikiRequest);
        mQueue.start();
    }

    /**
     * Returns null before any successful response.
     */
    public WikiResponseDto getResponse() {

        return mResponse;
    }
}
