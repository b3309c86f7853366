/*
 * Callback pair for a request: a JSON object on success, or the Volley error.
 */
package com.velritor.shenshu.volleymanager;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface RequestListener {
	void requestSuccess(JSONObject response);
	void requestError(VolleyError error);
}
