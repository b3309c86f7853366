/*
 * Wraps a Volley request whose result is the raw response bytes, handed unchanged to the listener.
 * The body comes from postBody: a String sent as UTF-8, a RequestParams whose entity is written
 * out, or a Map sent as form pairs. All instances share one static cookie map, which each
 * response's set-cookie header refreshes and each later request sends back in its Cookie header.
 */
package com.velritor.shenshu.volleymanager;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

class ByteArrayRequest extends Request<byte[]> {
	private final Response.Listener<byte[]> mListener;
	/**
	 * Shared by every request and filled only from responses; each value is a whole cookie pair
	 * such as "JSESSIONID=abc", not just the value.
	 */
	public static Map<String, String> cookies = new HashMap<String, String>();

	private Object mPostBody = null;
	private HttpEntity httpEntity = null;

	public ByteArrayRequest(int method, String url, Object postBody,
			Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mPostBody = postBody;
		mListener = listener;
		// The entity is taken once here, so getParams, getBodyContentType and getBody all agree on
		// whether a RequestParams body is in use.
		if (mPostBody != null && mPostBody instanceof RequestParams) {
			httpEntity = ((RequestParams) mPostBody).getEntity();
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// A Map body counts only when there is no entity; the base getBody then form-encodes these
		// pairs.
		if (httpEntity == null && mPostBody != null
				&& mPostBody instanceof Map) {
			return (Map<String, String>) mPostBody;
		} else {
			return null;
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		// The base class can hand back an empty map that may not accept puts, so a null or empty
		// result is swapped for a fresh HashMap before the cookie is added.
		if (headers == null
				|| headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}
		headers.put("Cookie", getCookies());
		return headers;
	}

	/**
	 * Builds the header in a fixed order: user id, app id, token, session. Empty or missing
	 * entries are skipped, so with nothing stored the result is just the app id pair.
	 */
	private String getCookies() {
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(cookies.get("__xy__userid"))) {
			sb.append(cookies.get("__xy__userid") + ";");
		}
		sb.append("__xy__appid=shenshu;");
		if (!TextUtils.isEmpty(cookies.get("__xy__token"))) {
			sb.append(cookies.get("__xy__token") + ";");
		}
		if (!TextUtils.isEmpty(cookies.get("JSESSIONID"))) {
			sb.append(cookies.get("JSESSIONID") + ";");
		}
		return sb.toString();
	}

	/**
	 * The entity's own type; a Map or String body goes out as Volley's form type.
	 */
	@Override
	public String getBodyContentType() {
		return (httpEntity != null) ? httpEntity.getContentType().getValue()
				: super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] body = null;
		if (mPostBody != null && mPostBody instanceof String) {
			String postString = (String) mPostBody;
			// An empty String means no body at all; if UTF-8 encoding throws, control falls
			// through to the entity or base-class path instead.
			if (postString.length() == 0) {
				return body;
			}
			try {
				return postString.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (httpEntity != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				httpEntity.writeTo(baos);
			} catch (IOException e) {
				e.printStackTrace();
				// Fails the request, so its error listener hears of it, rather than sending no body.
				throw new AuthFailureError("request body not written", e);
			}
			body = baos.toByteArray();
		} else {
			body = super.getBody();
		}
		return body;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		// Splits the header on ";" and keeps any part naming a known cookie; for "JSESSIONID=abc;
		// Path=/" only "JSESSIONID=abc" is stored, and the attribute part matches nothing.
		if (entry.responseHeaders.get("set-cookie") != null) {
			String[] cookieParts = entry.responseHeaders.get("set-cookie").split(
					";");
			for (int i = 0; i < cookieParts.length; i++) {
				if (cookieParts[i].indexOf("__xy__userid") > -1) {
					cookies.put("__xy__userid", cookieParts[i]);
				} else if (cookieParts[i].indexOf("__xy__token") > -1) {
					cookies.put("__xy__token", cookieParts[i]);
				} else if (cookieParts[i].indexOf("JSESSIONID") > -1) {
					cookies.put("JSESSIONID", cookieParts[i]);
				}
			}
		}
		return Response.success(response.data,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}

	/**
	 * A retry count of zero and a multiplier of 1 mean one attempt that waits at most 30 seconds.
	 */
	@Override
	public RetryPolicy getRetryPolicy() {
		// 设置超时时间
		return new DefaultRetryPolicy(30 * 1000, 0, 1.0f);
	}
}
