/*
 * Static helpers used across the app. One group keeps state in shared preferences through the
 * application context: one-shot guide flags, music and sound switches, and save and edit state.
 * The rest build styled text, show toasts, hash with SHA, map codes to sex and sun-sign labels and
 * read the screen size. A login check reads the local account. One static dialog field is shared
 * by every show and dismiss call, so only the latest progress dialog can be reached.
 */
package com.velritor.shenshu.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.velritor.shenshu.App;
import com.velritor.shenshu.bean.LocalUserInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint("NewApi")
public class SSUtils {

	/**
	 * Returns true only on the first call, since the stored value defaults to true, and at once
	 * writes false so every later call returns false. initGuide never resets this key.
	 */
	public static boolean isGuide() {
		boolean flag = SharedPreferencesUtil.getBooleanSharedPreference(App.getContext(), "is_guide", true);
		if (flag) {
			setGuide(!flag, "is_guide");
		}
		return flag;
	}


	/**
	 * Follows the same one-shot pattern as isGuide on its own key; initGuide sets it back to true,
	 * so the next call returns true once more.
	 */
	public static boolean isGuideCalculationBirthday() {
		boolean flag = SharedPreferencesUtil.getBooleanSharedPreference(App.getContext(), "is_guide_calculation_birthday", true);
		if (flag) {
			setGuide(!flag, "is_guide_calculation_birthday");
		}
		return flag;
	}

	public static boolean isGuideCalculationDetail() {
		boolean flag = SharedPreferencesUtil.getBooleanSharedPreference(App.getContext(), "is_guide_calculation_detail", true);
		if (flag) {
			setGuide(!flag, "is_guide_calculation_detail");
		}
		return flag;
	}

	public static boolean isGuideCalculationResult() {
		boolean flag = SharedPreferencesUtil.getBooleanSharedPreference(App.getContext(), "is_guide_calculation_result", true);
		if (flag) {
			setGuide(!flag, "is_guide_calculation_result");
		}
		return flag;
	}

	/**
	 * Every guide key is written here; passing true re-arms that guide for one more showing.
	 */
	public static void setGuide(boolean flag, String key) {
		SharedPreferencesUtil.saveBooleanSharedPreference(App.getContext(), key,flag );
	}

	/**
	 * Re-arms only the three calculation guides; the general is_guide key keeps its stored value.
	 */
	public static void initGuide() {
		setGuide(true, "is_guide_calculation_birthday");
		setGuide(true, "is_guide_calculation_detail");
		setGuide(true, "is_guide_calculation_result");
	}

	public static boolean isMusic() {
		return SharedPreferencesUtil.getBooleanSharedPreference(App.getContext(), "is_music", true);
	}

	public static void setMusic(boolean flag) {
		SharedPreferencesUtil.saveBooleanSharedPreference(App.getContext(), "is_music", flag);
	}

	public static boolean isSound() {
		return SharedPreferencesUtil.getBooleanSharedPreference(App.getContext(), "is_sound", true);
	}

	public static void setSound(boolean flag) {
		SharedPreferencesUtil.saveBooleanSharedPreference(App.getContext(), "is_sound", flag);
	}

	/**
	 * A null or empty account counts as logged out; any other value counts as logged in.
	 */
	public static boolean isLogin() {
		String acc = LocalUserInfo.getInstance().getAcc();
		if (TextUtils.isEmpty(acc)) {
			return false;
		}
		return true;
	}

	/**
	 * All spans cover the same start to end range, which must lie inside info or setSpan throws.
	 * The size span is added only when size is positive, and bold and underline only when asked
	 * for. Both colour spans are always set, so a caller cannot skip them. For example, info
	 * "abcdef" with start 2, end 4 and size 1.5 enlarges only "cd".
	 */
	public static SpannableString getSpanString(String info,
			int start, int end, float size,
			boolean isBold, boolean isLine, int foregroundColor,
			int backgroundColor) {
		SpannableString spanString = new SpannableString(info);

		if (size > 0) {
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(size);
			spanString.setSpan(sizeSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (isBold) {
			StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
			spanString.setSpan(styleSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (isLine) {
			UnderlineSpan lineSpan = new UnderlineSpan();
			spanString.setSpan(lineSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		ForegroundColorSpan foreSpan = new ForegroundColorSpan(foregroundColor);
		spanString.setSpan(foreSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		BackgroundColorSpan backSpan = new BackgroundColorSpan(backgroundColor);
		spanString.setSpan(backSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanString;
	}

	public static void showToast(String text) {
		Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only one dialog is tracked. Each show call first closes the one shown before, so
	 * dismissDialog reaches the only dialog on screen.
	 */
	private static ProgressDialog dialog;

	/**
	 * Closes any dialog already shown before tracking the new one. A null or empty message falls
	 * back to a fixed default text, and the user can still cancel the dialog.
	 */
	public static void showProgressDialog(Context context, String str) {
		dismissDialog();
		dialog = new ProgressDialog(context);
		if (str != null && !TextUtils.isEmpty(str)) {
			dialog.setMessage(str);
		} else {
			dialog.setMessage("请稍候");
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Works like showProgressDialog, but the back key cannot close this dialog, so it stays until
	 * dismissDialog is called.
	 */
	public static void showUncancelableProgressDialog(Context context, String str) {
		dismissDialog();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		if (str != null && !TextUtils.isEmpty(str)) {
			dialog.setMessage(str);
		} else {
			dialog.setMessage("请稍候");
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Does nothing when no dialog has been shown yet or the tracked one is already closed.
	 */
	public static void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * In Java the algorithm name "SHA" selects SHA-1, which gives 20 bytes and so a 40-character
	 * lowercase hex string. The bytes come from the platform default charset, so non-ASCII input
	 * can hash differently on another platform. If the algorithm is missing, the stack trace is
	 * printed and an empty string is returned.
	 */
	public static String SHA(final String input) {
		String hash="";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA");
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			int length = messageDigest.length;
			for (int i = 0; i < length; i++) {
				// 字节数组转换为 十六进制 数
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				// Integer.toHexString drops leading zeros, so a byte 0x0A gives "a"; the added 0
				// keeps it two digits, "0a".
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			hash= hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}

	// 读取性别
	public static String getSex(int sex) {
		// Only 1 and 2 map to labels; any other code returns an empty string.
		String sexName = "";
		switch (sex) {
		case 1:
			sexName = "男";
			break;
		case 2:
			sexName = "女";
			break;
		}
		return sexName;

	}

	// 获取星座
	public static String getCon(String sun_long) {
		String sun = "";
		// Throws NumberFormatException for text that is not a number. Each sign covers a 30-degree
		// band of the longitude, so 95.5 falls in the 90 to 120 band. A value below 0, or at or
		// above 360, leaves the result empty.
		double longDou = Double.parseDouble(sun_long);
		if (longDou >= 0.0 && longDou < 30.0)
			sun = "白羊";
		else if (longDou >= 30.0 && longDou < 60.0)
			sun = "金牛";
		else if (longDou >= 60.0 && longDou < 90.0)
			sun = "双子";
		else if (longDou >= 90.0 && longDou < 120.0)
			sun = "巨蟹";
		else if (longDou >= 120.0 && longDou < 150.0)
			sun = "狮子";
		else if (longDou >= 150.0 && longDou < 180.0)
			sun = "处女";
		else if (longDou >= 180.0 && longDou < 210.0)
			sun = "天枰";
		else if (longDou >= 210.0 && longDou < 240.0)
			sun = "天蝎";
		else if (longDou >= 240.0 && longDou < 270.0)
			sun = "射手";
		else if (longDou >= 270.0 && longDou < 300.0)
			sun = "摩羯";
		else if (longDou >= 300.0 && longDou < 330.0)
			sun = "水瓶";
		else if (longDou >= 330.0 && longDou < 360.0)
			sun = "双鱼";

		return sun;

	}

	// 获取手机机型
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	// 判断是否是闰年
	public static boolean isLeapYear(int year) {
		// A multiple of 4 is a leap year, except that a multiple of 100 is one only when it is
		// also a multiple of 400.
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			return true;
		}
		return false;
	}

	/**
	 * These are selectors for getScreenDimens, not pixel sizes.
	 */
	public final static int SCREEN_WIDTH = 100;
	public final static int SCREEN_HEIGHT = 101;

	/**
	 * The save and edit flags read false, and the edit id reads an empty string, until the
	 * matching setters store a value.
	 */
	public static boolean isSave() {
		return SharedPreferencesUtil.getBooleanSharedPreference(App.getContext(), "is_save", false);
	}
	
	public static boolean isEdit() {
		return SharedPreferencesUtil.getBooleanSharedPreference(App.getContext(), "is_edit", false);
	}
	
	public static String getEditId() {
		return SharedPreferencesUtil.getStringSharedPreference(App.getContext(),
				"edit_id", "");
	}

	public static void setSave(boolean falg) {
		SharedPreferencesUtil.saveBooleanSharedPreference(App.getContext(), "is_save",
				falg);
	}
	
	public static void saveEdit(boolean flag){
		SharedPreferencesUtil.saveBooleanSharedPreference(App.getContext(), "is_edit", flag);
	}
	
	public static void saveEditId(String id){
		SharedPreferencesUtil.saveStringSharedPreference(App.getContext(), "edit_id", id);
	}

	/**
	 * Pass SCREEN_WIDTH or SCREEN_HEIGHT; any other type returns 0. Display.getSize reports the
	 * area available to the app, which can be smaller than the physical screen.
	 */
	public static int getScreenDimens(Context context, int type) {
		int dimens = 0;
		if (type == SCREEN_WIDTH) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			dimens = point.x;
		} else if (type == SCREEN_HEIGHT) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			dimens = point.y;
		}
		return dimens;
	}

}
