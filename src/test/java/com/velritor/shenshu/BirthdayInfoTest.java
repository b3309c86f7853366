/*
 * Edits 我的生辰 through MineActivity and checks each value in the page's labels, on its wheels when
 * reopened, and in the user the server returns from UserRequest.info. Wheels are set by index: the
 * year wheel starts at 1900 and month and day wheels at 1. The place of birth is picked on
 * BirthdayLocationActivity's map, which is built by hand from the intent MineActivity starts. Two
 * more tests cover the day wheel's clamping to the month's length and the text made from stored
 * coordinates.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import antistatic.spinnerwheel.AbstractWheel;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.velritor.shenshu.activitys.BirthdayLocationActivity;
import com.velritor.shenshu.activitys.MineActivity;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.bean.UserBean;
import com.velritor.shenshu.fragment.MyBirthdayInfoFragment;
import com.velritor.shenshu.request.UserRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 我的生辰 — date, time and zone, and place of birth. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayInfoTest {

	private static AbstractWheel wheel(MineActivity mine, String id) {
		return Ui.view(mine, id);
	}

	/**
	 * From the Mine screen, opens the profile and then the birth info page.
	 */
	private static void infoPage(MineActivity mine) {
		Ui.tap(mine, "user_layout");
		Ui.tap(mine, "birth_layout");
	}

	@Test
	public void editsDateTimeZoneAndPlace() {
		MineTest.login();
		ActivityController<MineActivity> controller = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity mine = controller.get();
		Ui.idle(0);
		infoPage(mine);
		// The values a freshly logged-in user shows before any edit.
		assertEquals("1990-01-01", Ui.text(mine, "birthday_textview"));
		assertEquals("12:00", Ui.text(mine, "birthday_time_textview"));

		Ui.tap(mine, "birth_layout");
		// Index 100 is 2000, month index 1 is February and day index 8 is the 9th, giving
		// 2000-02-09.
		wheel(mine, "year_view").setCurrentItem(2000 - 1900);
		wheel(mine, "month_view").setCurrentItem(1);
		wheel(mine, "day_view").setCurrentItem(8);
		Ui.tap(mine, "confirm_imageview");
		Ui.until(() -> MineTest.page(mine) instanceof MyBirthdayInfoFragment);
		assertEquals("2000-02-09", Ui.text(mine, "birthday_textview"));
		// the stored "2000-02-09" reopens on its own month and day, and a confirm keeps it
		Ui.tap(mine, "birth_layout");
		// The stored date must come back as the same three indexes.
		assertEquals(2000 - 1900, wheel(mine, "year_view").getCurrentItem());
		assertEquals(1, wheel(mine, "month_view").getCurrentItem());
		assertEquals(8, wheel(mine, "day_view").getCurrentItem());
		Ui.tap(mine, "confirm_imageview");
		Ui.until(() -> MineTest.page(mine) instanceof MyBirthdayInfoFragment);
		assertEquals("2000-02-09", Ui.text(mine, "birthday_textview"));

		Ui.tap(mine, "birth_time_layout");
		assertEquals("UTC+8 北京", Ui.text(mine, "time_zone_textview"));
		// Hour index 8 and minute index 5 give 08:05.
		wheel(mine, "hour").setCurrentItem(8);
		wheel(mine, "mins").setCurrentItem(5);
		Ui.tap(mine, "time_zone_textview");
		// The zone wheel is then set to index 7 and the popup closed with cancel_textview; the
		// label must still show UTC-5, the zone picked.
		PopupWindow zones = shadowOf(mine.getApplication()).getLatestPopupWindow();
		assertTrue(zones.isShowing());
		((AbstractWheel) zones.getContentView().findViewById(R.id.time_zone_view)).setCurrentItem(7);
		zones.getContentView().findViewById(R.id.cancel_textview).performClick();
		assertEquals("UTC-5 纽约", Ui.text(mine, "time_zone_textview"));
		Ui.tap(mine, "confirm_imageview");
		Ui.until(() -> MineTest.page(mine) instanceof MyBirthdayInfoFragment);
		assertEquals("08:05", Ui.text(mine, "birthday_time_textview"));
		// sent as HH:mm:ss, so the time page reads it back onto its wheels
		Ui.tap(mine, "birth_time_layout");
		assertEquals(8, wheel(mine, "hour").getCurrentItem());
		assertEquals(5, wheel(mine, "mins").getCurrentItem());
		assertEquals("UTC-5 纽约", Ui.text(mine, "time_zone_textview"));
		UserBean server = info();
		assertEquals("2000-02-09", server.birthdt);
		assertEquals("08:05:00", server.birthtm);
		// The zone reaches the server as a whole number of hours, −5 for UTC-5.
		assertEquals(-5, server.birthtz);
		Ui.tap(mine, "topbar_left_imageview");

		Ui.tap(mine, "birth_location_layout");
		Intent next = shadowOf(mine).getNextStartedActivity();
		// The picker is started by hand, so the Mine screen is paused first and resumed once the
		// picker is gone, as if the user had left and come back.
		controller.pause();
		ActivityController<BirthdayLocationActivity> place = Robolectric.buildActivity(BirthdayLocationActivity.class, next).setup();
		MapView map = Ui.view(place.get(), "map");
		// A tap a quarter of the way in from the map's top-left corner, as a down and an up 50 ms
		// apart.
		Point tap = new Point(map.getWidth() / 4, map.getHeight() / 4);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tap.x, tap.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, tap.x, tap.y, 0));
		Ui.idle(1000);
		// The coordinates under the tap point, which the server must hold to within 1e-9.
		LatLng picked = map.getMap().getProjection().fromScreenLocation(tap);
		Ui.tap(place.get(), "confirm_imageview");
		Ui.until(() -> place.get().isFinishing());
		place.pause().stop().destroy();
		controller.resume();
		server = info();
		assertEquals(picked.longitude, Double.parseDouble(server.birthlg), 1e-9);
		assertEquals(picked.latitude, Double.parseDouble(server.birthla), 1e-9);
		assertEquals("东经112°88' 北纬43°33'", Ui.text(mine, "birthday_location_textview"));
	}

	/** The date wheels: a day past the month's end falls back to its last day. */
	@Test
	public void dayWheelFallsBackToTheMonthsLastDay() {
		MineTest.login();
		MineActivity mine = MineTest.mine();
		infoPage(mine);
		Ui.tap(mine, "birth_layout");
		AbstractWheel year = wheel(mine, "year_view");
		AbstractWheel month = wheel(mine, "month_view");
		AbstractWheel day = wheel(mine, "day_view");
		// items: 1900 + index, month index + 1, day index + 1
		int[][] cases = {
				// year, month, day -> day shown
				{2000, 2, 31, 29}, // divisible by 400: leap
				{1900, 2, 29, 28}, // divisible by 100 only: not leap
				{2004, 2, 30, 29},
				{2001, 2, 29, 28},
				{2001, 2, 28, 28},
				{2001, 4, 31, 30},
				{2001, 6, 30, 30},
				{2001, 7, 31, 31}};
		// The day is reset to the 1st first, so a day left by the previous case cannot be clamped
		// by this case's month or year change.
		for (int[] c : cases) {
			day.setCurrentItem(0);
			year.setCurrentItem(c[0] - 1900);
			month.setCurrentItem(c[1] - 1);
			day.setCurrentItem(c[2] - 1);
			assertEquals(c[0] + "-" + c[1] + "-" + c[2], c[3], day.getCurrentItem() + 1);
		}
		// changing the month or the year also moves a day that no longer fits
		month.setCurrentItem(8);
		assertEquals(30, day.getCurrentItem() + 1);
		month.setCurrentItem(1);
		day.setCurrentItem(28);
		// February 2001 has 28 days, so the 29th falls back to the 28th, and moving to 2003, also
		// not leap, keeps it there.
		year.setCurrentItem(2003 - 1900);
		assertEquals(28, day.getCurrentItem() + 1);
	}

	/** The place of birth as 东经/北纬: the dot becomes °, at most two digits follow, then '. */
	@Test
	public void locationTextOfTheStoredCoordinates() {
		MineTest.login();
		MineActivity mine = MineTest.mine();
		// Two digits after the dot at most (116.4074 gives 40'), a minus sign is kept, and a value
		// with no dot gets neither ° nor '.
		String[][] cases = {
				{"116.4074", "39.9042", "东经116°40' 北纬39°90'"},
				{"120.5", "-33.8", "东经120°5' 北纬-33°8'"},
				{"121", "31.25", "东经121 北纬31°25'"}};
		for (String[] c : cases) {
			boolean[] saved = {false};
			// Saved straight to the server; the screen only learns of it when the profile reloads
			// the user.
			UserRequest.editBirthdayLocation(c[0], c[1], new MineTest.Listener(json -> saved[0] = true));
			Ui.until(() -> saved[0]);
			// the profile page fetches the user from the server
			Ui.tap(mine, "user_layout");
			// Waits for the reloaded user to carry this case's longitude before opening the birth
			// page.
			Ui.until(() -> c[0].equals(LocalUserInfo.getInstance().getUser().birthlg));
			Ui.tap(mine, "birth_layout");
			assertEquals(c[2], Ui.text(mine, "birthday_location_textview"));
			// Two back taps return to the Mine screen, ready for the next case.
			Ui.tap(mine, "topbar_left_imageview");
			Ui.tap(mine, "topbar_left_imageview");
		}
	}

	/** The user as the server now holds it. */
	private static UserBean info() {
		// A fresh bean each call, so nothing from LocalUserInfo mixes into the server's answer.
		UserBean user = new UserBean();
		boolean[] done = {false};
		UserRequest.info(new MineTest.Listener(json -> {
			user.parse(json.optJSONObject("user"));
			done[0] = true;
		}));
		Ui.until(() -> done[0]);
		return user;
	}
}
