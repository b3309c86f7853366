package com.velritor.shenshu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import antistatic.spinnerwheel.AbstractWheel;

import com.velritor.shenshu.activitys.CalculationActivity;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Test helper for the calculation, result and value-book tests: requests, the wheels, dialogs. */
final class Calc {

	static final String[] WHEELS = { "year_1_view", "year_2_view", "year_3_view", "year_4_view", "month_1_view",
			"month_2_view", "day_1_view", "day_2_view" };
	/** The digits each wheel shows, in the order a drag up brings them to its middle. */
	static final String[] FACES = { "12", "901", "0123456789", "0123456789", "01", "1234567890", "0123",
			"0123456789" };

	private Calc() {
	}

	private static JSONObject last;

	static RequestListener reply() {
		last = null;
		return new MineTest.Listener(json -> last = json);
	}

	static JSONObject await() {
		Ui.until(() -> last != null);
		return last;
	}

	/** The calculation screen, as the paid path of the main screen starts it. */
	static CalculationActivity start() {
		CalculationActivity a = Robolectric.buildActivity(CalculationActivity.class, new Intent()).setup().get();
		Ui.idle(0);
		return a;
	}

	/** Drags each wheel up, as a finger does, until its current item is the digit of "yyyyMMdd" at its place. */
	static void dial(Activity a, String digits) {
		for (int i = 0; i < WHEELS.length; i++) {
			AbstractWheel wheel = Ui.view(a, WHEELS[i]);
			int want = FACES[i].indexOf(digits.charAt(i));
			if (want < 0) {
				throw new AssertionError(WHEELS[i] + " has no " + digits.charAt(i));
			}
			while (wheel.getCurrentItem() != want) {
				float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
				int item = wheel.getCurrentItem();
				wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				while (wheel.getCurrentItem() == item && y > -4 * wheel.getHeight()) {
					y -= 2;
					wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
				}
				wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
				if (wheel.getCurrentItem() == item) {
					throw new AssertionError(WHEELS[i] + " does not turn");
				}
			}
		}
	}

	/** The input, dialled to "yyyyMMdd" and opened; the result's sequence has begun. */
	static CalculationActivity open(String digits) {
		CalculationActivity a = start();
		dial(a, digits);
		Ui.tap(a, "key_imageview");
		Ui.idle(2000);
		return a;
	}

	/**
	 * Lets the given time pass in display frames: Robolectric lays the window out but draws nothing, so each
	 * frame draws it, as the screen would (Line9View grows its lines frame by frame).
	 */
	static void frames(Activity a, long millis) {
		Bitmap frame = Bitmap.createBitmap(App.getScreenWidth(), App.getScreenHeight(), Bitmap.Config.ARGB_8888);
		for (long t = 0; t < millis; t += 16) {
			a.getWindow().getDecorView().draw(new Canvas(frame));
			Ui.idle(16);
		}
	}

	/** The server's text object for a page, asked for straight over HTTP. */
	static JSONObject obj(String what, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Ui.server() + "/numerology/" + what + "/get.do")
					.openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("obj");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static <T extends View> T in(Dialog d, String idName) {
		int id = d.getContext().getResources().getIdentifier(idName, "id", "com.velritor.shenshu");
		T v = d.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + idName + " in dialog");
		}
		return v;
	}

	/** A canvas that keeps count of the lines drawn on it, and the matrix of each bitmap. */
	static class Record extends Canvas {
		int lines;
		final List<Matrix> bitmaps = new ArrayList<>();

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			lines++;
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
			bitmaps.add(new Matrix(matrix));
		}
	}

	static String next(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
