/*
 * Stand-in for the Umeng push SDK, which no registry serves: registration with no network. The
 * device token is a random UUID made on the device the first time and kept in the app's
 * SharedPreferences file "umeng_push", so it stays the same from then on.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

	private static final String PREFS_NAME = "umeng_push";
	private static final String KEY_DEVICE_TOKEN = "device_token";

	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	/**
	 * The token lives in the preferences, so a new agent each time gives the same one.
	 */
	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	/**
	 * Hands the device token to callback on the main looper, never synchronously.
	 */
	public void enable(final IUmengRegisterCallback callback) {
		final String token = getDeviceToken();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				callback.onRegistered(token);
			}
		});
	}

	private String getDeviceToken() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_DEVICE_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_DEVICE_TOKEN, token).commit();
		}
		return token;
	}
}
