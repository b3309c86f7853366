/*
 * Drives the main screen starting from a logged-out session. A touch at a fraction of the menu
 * image's height leads to the login page, the value book or the 我的 page. The clock is checked by
 * whether it marks itself dirty again after being drawn, and by feeding its handler ticks
 * directly. Hand angles are read from the bitmap matrices a Calc.Record canvas keeps. A push
 * registration shows up as a device_token log line.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velritor.shenshu.activitys.MainActivity;
import com.velritor.shenshu.activitys.MineActivity;
import com.velritor.shenshu.activitys.ValueBookActivity;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.views.ClockIV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** The main screen's menu, clock and push registration. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		Ui.server();
		// Clearing the stored user makes every test start logged out unless it signs in itself.
		LocalUserInfo.getInstance().clean();
	}

	/** A finger put down on the menu at the given fraction of its height. */
	private static void touchMenu(MainActivity main, double fraction) {
		ImageView menu = Ui.view(main, "menu_imageview");
		assertTrue(menu.getHeight() > 0);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, menu.getWidth() / 2f,
				(float) (menu.getHeight() * fraction), 0);
		menu.dispatchTouchEvent(down);
		down.recycle();
		Ui.idle(0);
	}

	private static MainActivity mainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.idle(0);
		return main;
	}

	@Test
	public void loggedOutEachMenuBandOpensLogin() {
		MainActivity main = mainScreen();
		// The three fractions hit three different menu bands. Logged out, each one shows the login
		// page, and skip returns to the menu without starting an activity.
		for (double y : new double[] { 0.1, 0.5, 0.8 }) {
			touchMenu(main, y);
			Ui.view(main, "user_name_edittext");
			Ui.tap(main, "skip_textview");
			Ui.view(main, "menu_imageview");
		}
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void loggedInValueBookAndMineBandsOpenTheirScreens() {
		String acc = AccountJobsTest.unique("m");
		AccountJobsTest.register(acc, "pw0006");
		AccountJobsTest.signIn(acc, "pw0006");
		MainActivity main = mainScreen();
		// Signed in, the middle band (0.5) starts the value book and the lower band (0.8) starts
		// the 我的 page.
		touchMenu(main, 0.5);
		AccountJobsTest.next(main, ValueBookActivity.class);
		touchMenu(main, 0.8);
		AccountJobsTest.next(main, MineActivity.class);
	}

	@Test
	public void clockRunsWhileShownAndPushRegisters() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Ui.idle(0);
		View clock = Ui.view(main, "clock_frame_imageview");
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, clock.getWidth()), Math.max(1, clock.getHeight()),
				Bitmap.Config.ARGB_8888));
		clock.draw(canvas);
		// Drawing clears the dirty flag, so the flag turning true again means a tick has
		// invalidated the clock.
		assertFalse(clock.isDirty());
		Ui.until(clock::isDirty);
		controller.pause();
		try {
			Thread.sleep(100); // a tick sent just before the stop
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		Ui.idle(0);
		// Drawing once more clears any invalidation from that last tick. Anything dirty after this
		// comes from a tick sent after the pause.
		clock.draw(canvas);
		// Waits 1.5 s of wall-clock time, longer than one tick: the hand test below needs 3600
		// ticks for an hour, one per second.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			Ui.idle(50);
		}
		assertFalse("the clock stops when the screen goes", clock.isDirty());

		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.matches("device_token : \\S+")));
	}

	/**
	 * Sends 3601 ticks, from 0 to 3600, and draws after each one. The hour hand's angle at tick 0
	 * goes in hour[0], and the last tick's angle ends up in hour[1].
	 */
	@Test
	public void clockHourHandTurnsThirtyDegreesInAnHourOfTicks() throws Exception {
		ClockIV clock = new ClockIV(RuntimeEnvironment.getApplication(), null);
		Field field = ClockIV.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler ticks = (Handler) field.get(clock);
		float[] hour = new float[2];
		for (int second = 0; second <= 3600; second++) {
			ticks.sendEmptyMessage(0);
			Ui.idle(0);
			Calc.Record canvas = new Calc.Record();
			clock.draw(canvas);
			float[] m = new float[9];
			// the hands in turn: second, minute, hour
			canvas.bitmaps.get(2).getValues(m);
			// For a rotation matrix, atan2(skewY, scaleX) gives the angle. For 30°, skewY = sin
			// 30° and scaleX = cos 30°, both times the same scale, so atan2 returns 30.
			hour[second == 0 ? 0 : 1] = (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
		}
		// Adding 360 before the modulo handles the wrap: from 350° to 20°, (20 − 350 + 360) % 360
		// = 30.
		assertEquals(30, (hour[1] - hour[0] + 360) % 360, 0.01);
	}
}
