package com.velritor.shenshu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings and the stored account live in one private preferences file, "shenshu". Every save is
 * committed at once, so a read right after it sees the new value.
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "shenshu";

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanSharedPreference(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void saveBooleanSharedPreference(Context context, String key, boolean value) {
		getSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getStringSharedPreference(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}

	public static void saveStringSharedPreference(Context context, String key, String value) {
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Removes key from the app's file; the callers always pass null as fileName.
	 */
	public static void removeKey(Context context, String key, String fileName) {
		getSharedPreferences(context).edit().remove(key).commit();
	}
}
