/*
 * Sends one GET request per call to the album search service through a Volley queue and reports
 * the outcome to a caller-supplied callback. get() builds the URL from a TravelReportRequestDto,
 * the inner request subclass makes the body decode as UTF-8, and the listener hands the body to
 * TravelReportParser. The callback gets either the parsed list with true, or null with false when
 * the body is empty, the XML cannot be parsed, or the request fails.
 */
package jp.co.norvolin.flightnavi.webservice.travel;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;

public class TravelApi {

	// キュー
	private RequestQueue mQueue;

	/**
	 * The queue is created once per instance, so every request issued through the same TravelApi
	 * shares it.
	 */
	public TravelApi(Context cxt) {
		mQueue = Volley.newRequestQueue(cxt);
	}

	public void get(final TravelReportRequestDto dto,
			final TravelReportResponseCallback callback) {

		// The listeners run when Volley delivers the response; get() itself returns right after
		// queuing.
		StringRequest4Travel request = new StringRequest4Travel(
				Request.Method.GET, dto.toRequestMessage(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// An empty body is reported as a failure, as parse() gives null for it.
						if (TextUtils.isEmpty(response)) {
							callback.render(null, false);
							return;
						}

						TravelReportParser parser = new TravelReportParser();
						List<TravelReportDto> list = parser.parse(response);

						// parse() returns null on malformed XML, which is reported as a failure.
						callback.render(list, list != null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						callback.render(null, false);
					}
				});

		mQueue.add(request);
		mQueue.start();
	}

	public void startQueue() {
		mQueue.start();
	}

	public interface TravelReportResponseCallback {
		public void render(List<TravelReportDto> dtoList, boolean success);
	}

	private class StringRequest4Travel extends StringRequest {

		public StringRequest4Travel(int method, String url,
				Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
		}

		/**
		 * Overwriting the header makes StringRequest decode the bytes as UTF-8; without a charset
		 * in the header Volley falls back to ISO-8859-1 and non-ASCII text would come out garbled.
		 */
		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			// レスポンスをUTF-8のXMLとして扱う
			response.headers.put("Content-Type", "text/xml; charset=UTF-8");
			return super.parseNetworkResponse(response);
		}

	}

}
