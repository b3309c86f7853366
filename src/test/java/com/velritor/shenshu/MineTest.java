/*
 * Covers the 我的 page for a logged-in user and its paid entries. login registers a unique account
 * and chains a login into the registration callback. It then stores the account, hashed password
 * and user, and blocks until the login reply has been handled. Listener turns a network error or a
 * non-empty err into a failed assertion, and the other test classes reuse login, Listener, mine,
 * page and payDialog. With no billing shadow the payment fails; with PaidBilling the result
 * depends on the registration flag.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.activitys.MineActivity;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.bean.UserBean;
import com.velritor.shenshu.fragment.CalculationBirthday1Fragment;
import com.velritor.shenshu.fragment.CalculationResultFragment;
import com.velritor.shenshu.fragment.MineFragment;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 我的 page of a logged-in user, and its paid entries. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Appended to the name, so that two logins whose nanoTime remainders match still get different
	 * accounts.
	 */
	private static int count;

	/** Registers a new account and logs it in as RegistFragment does; returns its name. */
	static String login() {
		Ui.server();
		LocalUserInfo.getInstance().clean();
		// For instance, a nanoTime ending in 123456789 with count 0 gives "mine1234567890".
		String name = "mine" + System.nanoTime() % 1000000000L + (count++);
		// The same hashed password is used for both registry and login, so the login matches the
		// account just made.
		String pwd = SSUtils.SHA("secret1");
		boolean[] done = {false};
		// Login runs only inside the registration callback, so it never starts before the account
		// exists.
		UserRequest.registry(name, pwd, name + "@mail.example", new Listener(json -> {
			LocalUserInfo.getInstance().setRegist(true);
			UserRequest.login(name, pwd, new Listener(reply -> {
				UserBean user = new UserBean();
				user.parse(reply.optJSONObject("user"));
				LocalUserInfo.getInstance().setAcc(name);
				LocalUserInfo.getInstance().setPwd(pwd);
				LocalUserInfo.getInstance().getUser().save(name, reply);
				LocalUserInfo.getInstance().setUser(user);
				done[0] = true;
			}));
		}));
		// Blocks until the nested login callback has stored the user; only then does the caller go
		// on.
		Ui.until(() -> done[0]);
		return name;
	}

	/** A request listener that fails the test on a network error or an err reply. */
	static class Listener implements RequestListener {
		private final java.util.function.Consumer<JSONObject> then;

		Listener(java.util.function.Consumer<JSONObject> then) {
			this.then = then;
		}

		@Override
		public void requestSuccess(JSONObject json) {
			// optString gives "" when err is absent, so replies without an err field pass as well.
			assertEquals("", json.optString("err"));
			then.accept(json);
		}

		@Override
		public void requestError(VolleyError error) {
			throw new AssertionError(error);
		}
	}

	static MineActivity mine() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		Ui.idle(0);
		return mine;
	}

	static Fragment page(MineActivity mine) {
		// The fragment in R.id.content is the page currently shown.
		return mine.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The purchase dialog the paid entries open. */
	static Dialog payDialog(MineActivity mine) {
		// Waits because the dialog fragment, added under the empty tag, is not there at once after
		// the tap.
		Ui.until(() -> mine.getSupportFragmentManager().findFragmentByTag("") instanceof DialogFragment);
		return ((DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("")).getDialog();
	}

	@Test
	public void showsTheUserAndUnpaidPurchaseStaysOpen() {
		String name = login();
		MineActivity mine = mine();
		assertEquals("昵称：" + name, Ui.text(mine, "name_textview"));
		// the server's default birth, 1990-01-01 12:00 UTC+8: the sun at about 280°
		assertEquals("星座：摩羯座", Ui.text(mine, "con_textview"));
		assertEquals("性别：", Ui.text(mine, "sex_textview"));
		assertEquals("解锁全部功能", Ui.text(mine, "unlock_all_textview"));

		Ui.tap(mine, "my_shenshu_textview");
		Dialog pay = payDialog(mine);
		// the commodity whose prodid is 3, one of it
		assertEquals("神数完整版\n￥6.00", ((TextView) pay.findViewById(R.id.unlock_price_textview)).getText().toString());
		pay.findViewById(R.id.unlock_textview).performClick();
		// A failed payment leaves the dialog open and the page unchanged.
		Ui.toast("支付未完成");
		assertTrue(pay.isShowing());
		assertTrue(page(mine) instanceof MineFragment);
	}

	@Test
	@Config(shadows = PaidBilling.class, instrumentedPackages = "billing")
	public void paidMyShenshuOpensTheBirthdayInputAfterRegistrationElseTheOwnResult() {
		login();
		MineActivity mine = mine();
		Ui.tap(mine, "my_shenshu_textview");
		payDialog(mine).findViewById(R.id.unlock_textview).performClick();
		// Right after registration, the registration flag is still set, so a paid 我的神数 goes to the
		// birthday input.
		Ui.until(() -> page(mine) instanceof CalculationBirthday1Fragment);

		// a later start: the auto-login (SplashFragment) clears the registration flag
		LocalUserInfo.getInstance().setRegist(false);
		MineActivity again = mine();
		Ui.tap(again, "unlock_all_textview");
		Dialog unlock = payDialog(again);
		// Unlocking everything closes its dialog but stays on the 我的 page.
		unlock.findViewById(R.id.unlock_textview).performClick();
		Ui.until(() -> !unlock.isShowing());
		assertTrue(page(again) instanceof MineFragment);
		Ui.tap(again, "my_shenshu_textview");
		Dialog pay = payDialog(again);
		pay.findViewById(R.id.unlock_textview).performClick();
		// With the flag cleared, a paid 我的神数 opens the user's own result directly, from the
		// server's default birth date and without the animation.
		Ui.until(() -> page(again) instanceof CalculationResultFragment);
		assertFalse(pay.isShowing());
		CalculationBean bean = (CalculationBean) page(again).getArguments().getSerializable("calculationBean");
		assertEquals("1990-01-01", bean.birthdt);
		assertFalse(bean.isAnim);
	}
}
