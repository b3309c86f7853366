/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: the session hooks the
 * activities call, doing nothing. No analytics are collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Called from each activity's onResume. Does nothing.
	 */
	public static void onResume(Context context) {
	}

	/**
	 * Called from each activity's onPause. Does nothing.
	 */
	public static void onPause(Context context) {
	}
}
