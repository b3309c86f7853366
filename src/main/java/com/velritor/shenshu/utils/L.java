package com.velritor.shenshu.utils;

import android.util.Log;

public class L {
	/**
	 * Nothing in this class changes enabled, so every message is logged.
	 */
	private static boolean enabled = true;

	public static void e(String msg) {
		if (enabled)
			Log.e("", msg);

	}
}
