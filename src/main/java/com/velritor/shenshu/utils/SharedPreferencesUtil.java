package com.velritor.shenshu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Settings and the stored account live in one private preferences file, "shenshu". Every save is
 * committed at once, so a read right after it sees the new value.
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "shenshu";

	private static SharedPreferences getSharedPreferences(Context context, String fileName) {
		// A null or empty name means the app's own file; the callers always pass null.
		return context.getSharedPreferences(TextUtils.isEmpty(fileName) ? FILE_NAME : fileName,
				Context.MODE_PRIVATE);
	}

	public static boolean getBooleanSharedPreference(Context context, String key, boolean defValue) {
		return getSharedPreferences(context, null).getBoolean(key, defValue);
	}

	public static void saveBooleanSharedPreference(Context context, String key, boolean value) {
		getSharedPreferences(context, null).edit().putBoolean(key, value).commit();
	}

	public static String getStringSharedPreference(Context context, String key, String defValue) {
		return getSharedPreferences(context, null).getString(key, defValue);
	}

	public static void saveStringSharedPreference(Context context, String key, String value) {
		getSharedPreferences(context, null).edit().putString(key, value).commit();
	}

	/**
	 * Removes key from the file named fileName; null names the app's file.
	 */
	public static void removeKey(Context context, String key, String fileName) {
		getSharedPreferences(context, fileName).edit().remove(key).commit();
	}
}
