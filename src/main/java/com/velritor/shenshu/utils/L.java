package com.velritor.shenshu.utils;

import android.util.Log;

public class L {
	/**
	 * Nothing in this class changes flag, so every message is logged.
	 */
	private static boolean flag = true;

	public static void e(String msg) {
		if (flag)
			Log.e("", msg);

	}
}
