/*
 * Stand-in for the Umeng social SDK, which no registry serves: sign-in, profile lookup and
 * sharing with no network. Sign-in always succeeds with a user id made on the device for each
 * platform and kept in the SharedPreferences file "umeng_social", so signing in again with the
 * same platform gives the same id. Sharing always succeeds and sends nothing. Every result is
 * posted on the main looper, never given synchronously.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	private static final String PREFS_NAME = "umeng_social";
	private static final int STATUS_OK = 200;

	private final SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Calls onStart at once, then posts onComplete with a Bundle holding "uid".
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final String uid = getUid(context, platform);
		post(new Runnable() {

			@Override
			public void run() {
				Bundle value = new Bundle();
				value.putString("uid", uid);
				listener.onComplete(value, platform);
			}
		});
	}

	/**
	 * Calls onStart at once, then posts onComplete with status 200 and a map holding "uid" (the
	 * one doOauthVerify gave) and "screen_name".
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String uid = getUid(context, platform);
		final Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("screen_name", platform.name().toLowerCase(Locale.US) + "_" + uid.substring(0, 6));
		post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(STATUS_OK, info);
			}
		});
	}

	public void setShareContent(String shareContent) {
	}

	public void setShareMedia(UMImage shareMedia) {
	}

	/**
	 * Calls onStart at once, then posts onComplete with stCode 200. Nothing is sent anywhere.
	 */
	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(platform, STATUS_OK);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * The id for platform, made once and then read back from "umeng_social" under the platform
	 * name.
	 */
	private static String getUid(Context context, SHARE_MEDIA platform) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = platform.name();
		String uid = prefs.getString(key, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, uid).commit();
		}
		return uid;
	}
}
