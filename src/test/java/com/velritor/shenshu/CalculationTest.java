/*
 * Covers the way from the main screen's menu to the calculation screen, and the birthday input
 * there. Each test starts with a fresh account from MineTest.login. tapCalculate opens the
 * purchase dialog, and the PaidBilling shadow decides whether paying succeeds. The input tests
 * turn the wheels with Calc.dial, press the key, and wait for the result view. Then they read
 * contacts back from the server, or check toasts and guide pictures.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritor.shenshu.activitys.CalculationActivity;
import com.velritor.shenshu.activitys.MainActivity;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The way to the calculation, and the birthday input. */
@RunWith(RobolectricTestRunner.class)
public class CalculationTest {

	/**
	 * A new account per test keeps contacts saved by other tests out of the list, so contacts()
	 * can expect exactly one entry.
	 */
	@Before
	public void setUp() {
		MineTest.login();
	}

	/**
	 * Touches the menu at 20% of its height, the band that leads to the calculation. It then waits
	 * until the latest dialog is showing and holds unlock_textview, which marks it as the purchase
	 * dialog.
	 */
	static MainActivity tapCalculate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.idle(100);
		ImageView menu = Ui.view(main, "menu_imageview");
		// With a zero height the touch would land at y = 0 rather than inside the calculation
		// band.
		assertTrue(menu.getHeight() > 0);
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, menu.getHeight() * 0.2f, 0));
		Ui.until(() -> Calc.dialog() != null && Calc.dialog().isShowing() && Calc.dialog().findViewById(R.id.unlock_textview) != null);
		return main;
	}

	/**
	 * Without the PaidBilling shadow the payment does not succeed, so the dialog must stay open
	 * and no activity may be started.
	 */
	@Test
	public void unpaidUserGetsPayDialogThatStays() {
		MainActivity main = tapCalculate();
		Dialog pay = Calc.dialog();
		assertEquals("神数完整版\n￥6.00", Calc.<TextView>in(pay, "unlock_price_textview").getText().toString());
		Calc.in(pay, "unlock_textview").performClick();
		Ui.toast("支付未完成");
		assertTrue(pay.isShowing());
		assertNull(Calc.next(main));
	}

	@Test
	@Config(shadows = PaidBilling.class, instrumentedPackages = "billing")
	public void paidOrderOpensCalculation() {
		MainActivity main = tapCalculate();
		Calc.in(Calc.dialog(), "unlock_textview").performClick();
		// Runs the paid result that PaidBilling posts to the main looper, so the calculation
		// activity has been started before it is checked.
		Ui.idle(0);
		assertEquals(CalculationActivity.class.getName(), Calc.next(main));
	}

	@Test
	public void saveAsksANameAndAddsTheContactThenEditModeUpdatesIt() throws Exception {
		CalculationActivity a = Calc.start();
		// Tapped before dialling, so pressing the key asks for a name instead of only showing the
		// result.
		Ui.tap(a, "save_textview");
		Calc.dial(a, "19900517");
		Ui.tap(a, "key_imageview");
		Ui.idle(2000);
		AlertDialog ask = (AlertDialog) Calc.dialog();
		Button ok = ask.getButton(AlertDialog.BUTTON_POSITIVE);
		// With the name field still empty, the dialog answers with a toast and stays open.
		ok.performClick();
		Ui.toast("请输入名字");
		assertTrue(ask.isShowing());
		Calc.<EditText>in(ask, "input_edittext").setText("小明");
		ok.performClick();
		Ui.until(() -> a.findViewById(R.id.life_number_textview) != null);
		assertEquals("[{\"name\":\"小明\",\"birthdt\":\"1990-05-17\"}]", contacts());

		// Looks up the server id of the contact just saved and puts the app in edit mode for it.
		// The next calculation screen then hides the save button, and pressing the key updates
		// that contact in place: it still holds one entry, now with 1987-06-25, and the edit flag
		// is cleared.
		UserRequest.contactlist(Calc.reply());
		SSUtils.saveEdit(true);
		SSUtils.saveEditId(Calc.await().getJSONArray("contacts").getJSONObject(0).getString("id"));
		CalculationActivity b = Calc.start();
		assertEquals(View.GONE, Ui.view(b, "save_textview").getVisibility());
		Calc.dial(b, "19870625");
		Ui.tap(b, "key_imageview");
		Ui.until(() -> b.findViewById(R.id.life_number_textview) != null);
		assertEquals("[{\"name\":\"小明\",\"birthdt\":\"1987-06-25\"}]", contacts());
		assertFalse(SSUtils.isEdit());
	}

	/** The user's contacts on the server, as name and birth date. */
	private static String contacts() throws Exception {
		// Keeps only name and birthdt from each contact, so fields the server adds (such as id)
		// stay out of the comparison.
		UserRequest.contactlist(Calc.reply());
		JSONArray list = Calc.await().getJSONArray("contacts");
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			out.put(new JSONObject().put("name", c.getString("name")).put("birthdt", c.getString("birthdt")));
		}
		return out.toString();
	}

	/**
	 * Steps through each guide picture in order. The chest guide shows on the input; after a 30 s
	 * wait for the result's sequence, the number and line guides follow. The close button hides
	 * the guide, then the first page opens the page and pull guides. Reopening screens after that
	 * shows no guide again.
	 */
	@Test
	public void eachGuideShowsOnceAndATapMovesOnOrClosesIt() {
		CalculationActivity a = Calc.start();
		guide(a, R.drawable.img_guide_chest);
		Ui.tap(a, "guide_layout");
		guide(a, 0);
		Calc.dial(a, "19900517");
		Ui.tap(a, "key_imageview");
		Ui.idle(30000);
		guide(a, R.drawable.img_guide_num);
		Ui.tap(a, "guide_layout");
		guide(a, R.drawable.img_guide_line);
		Ui.tap(a, "guide_close_imageview");
		guide(a, 0);
		Ui.tap(a, "zero_number_textview");
		guide(a, R.drawable.img_guide_page);
		Ui.tap(a, "guide_layout");
		guide(a, R.drawable.img_guide_pull);
		Ui.tap(a, "guide_layout");
		guide(a, 0);
		Ui.tap(a, "topbar_left_imageview");
		Ui.tap(a, "nature_number_textview");
		guide(a, 0);
		Ui.tap(a, "topbar_left_imageview");
		guide(a, 0);
		Ui.tap(a, "topbar_left_imageview");
		guide(a, 0);
	}

	/** The guide showing, by its picture, or 0 for none. */
	static void guide(Activity a, int drawable) {
		// Checks visibility first, then that the guide's background was built from the given
		// drawable resource.
		View guide = Ui.view(a, "guide_layout");
		assertEquals(drawable == 0 ? View.GONE : View.VISIBLE, guide.getVisibility());
		if (drawable != 0) {
			assertEquals(drawable, shadowOf(guide.getBackground()).getCreatedFromResId());
		}
	}

	/**
	 * The wheels can reach impossible dates: the first month wheel offers 0–1 and the first day
	 * wheel 0–3. So 13, 00 and 32 can all be dialled, and the key must reject them.
	 */
	@Test
	public void wheelsAndKeyOpenOnlyCalendarDates() {
		CalculationActivity a = Calc.start();
		// February has 29 days in years divisible by 4, except centuries not divisible by 400.
		String[] dates = { "19900230", "19901301", "19900517", "20000229", "19000229", "20120229", "19900631",
				"19900001", "19900100", "19900132" };
		// For example, 19900631 is false because June has 30 days, and 19900132 is false for day
		// 32.
		boolean[] real = { false, false, true, true, false, true, false, false, false, false };
		for (int i = 0; i < dates.length; i++) {
			// Counts toasts before each try: an invalid date must add exactly one, and a real one
			// none.
			int toasts = ShadowToast.shownToastCount();
			Calc.dial(a, dates[i]);
			Ui.tap(a, "key_imageview");
			Ui.idle(2000);
			assertEquals(dates[i], real[i] ? toasts : toasts + 1, ShadowToast.shownToastCount());
			assertEquals(dates[i], real[i], a.findViewById(R.id.life_number_textview) != null);
			if (!real[i]) {
				assertEquals("请输入正确的日期", ShadowToast.getTextOfLatestToast());
			} else {
				// Goes back to the input so the next date can be dialled on the same screen.
				Ui.tap(a, "topbar_left_imageview");
			}
		}
		// Back left each result during its sequence: what was left of it must not reach the input.
		Ui.idle(30000);
		// The topbar is gone on the input, so a late step that showed it again would fail here.
		assertEquals(View.GONE, Ui.view(a, "topbar").getVisibility());
	}
}
