package com.velritor.shenshu.volleymanager;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velritor.shenshu.App;
import com.velritor.shenshu.utils.L;

import org.json.JSONObject;

/**
 * Sends every request of the app on one Volley queue. A reply is handed to the listener as a JSON
 * object; a network error, or a reply that is not a JSON object, goes to requestError.
 */
public class RequestManager {

	/**
	 * When set (e.g. "http://127.0.0.1:8080"), every request goes to this scheme, host and port
	 * instead of the one in its URL; path and query are kept.
	 */
	public static final String SERVER_PROPERTY = "shenshu.server";

	private static RequestQueue requestQueue;

	/**
	 * Made on first use from App.getContext(), so App.onCreate must have run.
	 */
	public static RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(App.getContext());
		}
		return requestQueue;
	}

	/**
	 * The URL a request is really sent to: unchanged when the server setting is unset, otherwise
	 * its scheme, host and port replaced by the setting's. The setting is read on every call.
	 */
	public static String target(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null) {
			return url;
		}
		return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
	}

	public static void post(String url, Object tag, RequestParams params,
			final RequestListener listener) {
		ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST, target(url), params,
				new Response.Listener<byte[]>() {

					@Override
					public void onResponse(byte[] response) {
						JSONObject json;
						try {
							json = new JSONObject(new String(response, "UTF-8"));
						} catch (Exception e) {
							L.e("RequestManager parse : " + e.toString());
							listener.requestError(new ParseError(e));
							return;
						}
						listener.requestSuccess(json);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						L.e("RequestManager error : " + error.toString());
						listener.requestError(error);
					}
				});
		request.setTag(tag);
		getRequestQueue().add(request);
	}
}
