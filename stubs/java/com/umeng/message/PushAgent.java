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

	private static PushAgent instance;

	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	/**
	 * One agent per application. A different application (a new test run, for example) gets a
	 * new agent bound to it.
	 */
	public static synchronized PushAgent getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null)
			appContext = context;
		if (instance == null || instance.context != appContext) {
			instance = new PushAgent(appContext);
		}
		return instance;
	}

	/**
	 * Hands the device token to callback on the main looper, never synchronously.
	 */
	public void enable(final IUmengRegisterCallback callback) {
		final String token = getDeviceToken();
		if (callback == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				callback.onRegistered(token);
			}
		});
	}

	private synchronized String getDeviceToken() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_DEVICE_TOKEN, null);
		if (token == null || token.length() == 0) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_DEVICE_TOKEN, token).commit();
		}
		return token;
	}
}
