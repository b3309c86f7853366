/*
 * Drives register, login, password reset, start-up login, third-party login, binding, password
 * change and logout through the real LoginActivity, SplashActivity and MineActivity screens. setUp
 * calls Ui.server() and clears LocalUserInfo before every test, so no test starts logged in.
 * Accounts the tests need are made directly with UserRequest, then the screens are used as a user
 * would, and the results are checked in the shown toasts and views, the started activities,
 * LocalUserInfo and the server's own replies. unique keeps account names apart across tests.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velritor.shenshu.activitys.LoginActivity;
import com.velritor.shenshu.activitys.MainActivity;
import com.velritor.shenshu.activitys.MineActivity;
import com.velritor.shenshu.activitys.SplashActivity;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.bean.UserBean;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** The account jobs, through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Counts calls to unique across the whole JVM, so two names made in the same nanosecond still
	 * differ.
	 */
	private static int seq;

	@Before
	public void setUp() {
		Ui.server();
		LocalUserInfo.getInstance().clean();
	}

	/** A name no other test of this JVM uses. */
	public static String unique(String prefix) {
		// The remainder below 100000000 in base 36 is at most six characters, then the counter is
		// appended, e.g. prefix "t" plus that text plus "0".
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36) + (seq++);
	}

	/** Sends a request through the app's request code and waits for its reply. */
	public static JSONObject call(Consumer<RequestListener> request) {
		// A one-element array, since the anonymous listener can only capture effectively final
		// locals; it stays null until requestSuccess runs.
		JSONObject[] reply = new JSONObject[1];
		request.accept(new RequestListener() {
			@Override
			public void requestSuccess(JSONObject response) {
				reply[0] = response;
			}

			@Override
			public void requestError(VolleyError error) {
				// Any error reply fails the test at once instead of leaving it waiting for a
				// success that never comes.
				throw new AssertionError(error);
			}
		});
		Ui.until(() -> reply[0] != null);
		return reply[0];
	}

	/** A new account (acc, typed password pwd, mail acc@example.com) made as the register screen makes it. */
	public static void register(String acc, String pwd) {
		JSONObject r = call(l -> UserRequest.registry(acc, SSUtils.SHA(pwd), acc + "@example.com", l));
		// The server reports success as an empty "err" field.
		assertEquals("", r.optString("err"));
	}

	/** Waits until the activity starts another one, and returns its intent. */
	static Intent next(Activity activity, Class<?> expected) {
		Ui.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// getNextStartedActivity also removes the intent from the queue, so a later next on the
		// same activity sees the following start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static LoginActivity loginScreen() {
		// setup() takes the screen through create, start and resume.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Ui.idle(0);
		return login;
	}

	/** Logs in on the login screen, as a user does, and returns once the main screen is opened. */
	static void signIn(String acc, String pwd) {
		LoginActivity login = loginScreen();
		Ui.type(login, "user_name_edittext", acc);
		Ui.type(login, "password_edittext", pwd);
		Ui.tap(login, "login_imageview");
		next(login, MainActivity.class);
	}

	/** Whether the screen now shows the view. */
	static boolean shows(Activity a, String id) {
		// The id is resolved by name in the app's package at run time, so an id missing from the
		// current layout reads as not shown.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())) != null;
	}

	private static void tapAndSee(Activity a, String id, String toast) {
		// Earlier toasts are forgotten first, so only one shown by this tap is on record for the
		// check that follows.
		ShadowToast.reset();
		Ui.tap(a, id);
		Ui.toast(toast);
	}

	@Test
	public void register() {
		// The taken name is registered first so the form can later hit the server's duplicate-name
		// answer.
		String taken = unique("t");
		register(taken, "secret1");
		LoginActivity login = loginScreen();
		Ui.tap(login, "regist_textview");
		Ui.idle(0);
		// Cleared so the null check below sees only dialogs opened by the failing taps.
		ShadowDialog.reset();
		// The form checks in a fixed order, mail, nickname, password, confirmation, then whether
		// the two passwords match; each tap fills one more field and expects the next message.
		tapAndSee(login, "regist_imageview", "请输入邮箱");
		Ui.type(login, "mail_edittext", unique("m") + "@example.com");
		tapAndSee(login, "regist_imageview", "请输入昵称");
		Ui.type(login, "nickname_edittext", taken);
		tapAndSee(login, "regist_imageview", "请输入密码");
		Ui.type(login, "password_edittext", "pw1234");
		tapAndSee(login, "regist_imageview", "请输入确认密码");
		Ui.type(login, "confirm_password_edittext", "pw12345");
		tapAndSee(login, "regist_imageview", "两次输入的密码不一致");
		assertNull("nothing is sent while a check fails", ShadowDialog.getLatestDialog());

		Ui.type(login, "confirm_password_edittext", "pw1234");
		// Every local check passes now, so this message comes from the server for the name
		// registered at the start.
		tapAndSee(login, "regist_imageview", "用户名已存在");
		String acc = unique("n");
		Ui.type(login, "nickname_edittext", acc);
		Ui.tap(login, "regist_imageview");
		next(login, MainActivity.class);
		// On success the login screen finishes and LocalUserInfo holds the name, the hashed
		// password, the parsed user and the registered flag.
		assertTrue(login.isFinishing());
		assertEquals(acc, LocalUserInfo.getInstance().getAcc());
		assertEquals(SSUtils.SHA("pw1234"), LocalUserInfo.getInstance().getPwd());
		assertEquals(acc, LocalUserInfo.getInstance().getUser().acc);
		assertTrue(LocalUserInfo.getInstance().isRegist());
	}

	@Test
	public void logInWithMailOrSkip() {
		String acc = unique("l");
		register(acc, "right1");
		LoginActivity login = loginScreen();
		// With the name field empty the login screen asks for a mail.
		tapAndSee(login, "login_imageview", "请输入邮箱");
		Ui.type(login, "user_name_edittext", acc + "@example.com");
		tapAndSee(login, "login_imageview", "请输入密码");
		Ui.type(login, "password_edittext", "wrong1");
		tapAndSee(login, "login_imageview", "账号或密码错误");
		assertFalse(SSUtils.isLogin());
		Ui.type(login, "password_edittext", "right1");
		Ui.tap(login, "login_imageview");
		next(login, MainActivity.class);
		// The stored account is the mail as typed, while the user the server returns carries the
		// account name.
		assertEquals(acc + "@example.com", LocalUserInfo.getInstance().getAcc());
		assertEquals(acc, LocalUserInfo.getInstance().getUser().acc);

		LocalUserInfo.getInstance().clean();
		LoginActivity again = loginScreen();
		// Skipping opens the main screen without logging in.
		Ui.tap(again, "skip_textview");
		next(again, MainActivity.class);
		assertFalse(SSUtils.isLogin());
	}

	@Test
	public void forgotPassword() {
		String acc = unique("f");
		register(acc, "pw0001");
		LoginActivity login = loginScreen();
		Ui.tap(login, "forget_password_textview");
		Ui.idle(0);
		tapAndSee(login, "reset_password_imageview", "请输入邮箱");
		Ui.type(login, "mail_edittext", unique("nobody") + "@example.com");
		// An unknown mail is reported as not registered; only a registered one gets the reset
		// message.
		tapAndSee(login, "reset_password_imageview", "该邮箱未注册");
		Ui.type(login, "mail_edittext", acc + "@example.com");
		tapAndSee(login, "reset_password_imageview", "重置密码的邮件已发送，请查收");
	}

	@Test
	public void autoLoginAtStart() {
		String acc = unique("a");
		register(acc, "pw0002");
		// Together with the stored account and hashed password, this sets up a start where the
		// splash screen can log in by itself.
		SSUtils.setGuide(false, "is_guide");
		LocalUserInfo.getInstance().setAcc(acc);
		LocalUserInfo.getInstance().setPwd(SSUtils.SHA("pw0002"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, MainActivity.class);
		assertEquals(acc, LocalUserInfo.getInstance().getAcc());
		// A non-empty id shows the user was fetched from the server, not just the stored name
		// kept.
		assertTrue(LocalUserInfo.getInstance().getUser().id.length() > 0);

		// A stored hash that no longer matches sends the splash screen to login with the error
		// toast and blanks the stored password.
		LocalUserInfo.getInstance().setPwd(SSUtils.SHA("changed"));
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(again, LoginActivity.class);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(SSUtils.isLogin());
		assertEquals("", LocalUserInfo.getInstance().getPwd());
	}

	@Test
	public void thirdPartyLoginWithSina() {
		String platform = "sina";
		LocalUserInfo.getInstance().clean();
		LoginActivity login = loginScreen();
		Ui.tap(login, platform + "_login");
		// With no account bound to the platform yet, the tap leads to the register form with a
		// nickname that starts with the platform name and an underscore.
		Ui.until(() -> shows(login, "nickname_edittext"));
		assertTrue(Ui.text(login, "nickname_edittext").startsWith(platform + "_"));
		String name = Ui.text(login, "nickname_edittext");
		Ui.type(login, "mail_edittext", unique("v") + "@example.com");
		Ui.type(login, "password_edittext", "pw0003");
		Ui.type(login, "confirm_password_edittext", "pw0003");
		Ui.tap(login, "regist_imageview");
		next(login, MainActivity.class);
		assertEquals(name, LocalUserInfo.getInstance().getUser().acc);
		// The new account records the platform as its first vendor.
		assertEquals(platform, LocalUserInfo.getInstance().getUser().vendors.get(0).vendor);

		LocalUserInfo.getInstance().clean();
		LoginActivity later = loginScreen();
		// Once bound, the same platform tap goes straight to the main screen as that account.
		Ui.tap(later, platform + "_login");
		next(later, MainActivity.class);
		assertEquals(name, LocalUserInfo.getInstance().getAcc());
		assertEquals(name, LocalUserInfo.getInstance().getUser().acc);
	}

	/** Logs in a new account and opens Mine → 账号与密码. */
	private MineActivity accountPage(String acc, String pwd) {
		// Registers, logs in through the login screen, then opens the account page inside
		// MineActivity.
		register(acc, pwd);
		signIn(acc, pwd);
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		Ui.idle(0);
		Ui.tap(mine, "acc_and_pwd_textview");
		Ui.idle(0);
		return mine;
	}

	private static void confirm(int button) {
		// The latest dialog must be an AlertDialog that is still showing before its button is
		// pressed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		Ui.idle(0);
	}

	@Test
	public void bindAndUnbindOnAccountPage() {
		MineActivity mine = accountPage(unique("b"), "pw0004");
		// a user not parsed from a reply, with no vendor list from it, binds all the same
		UserBean unparsed = new UserBean();
		// Keeps only the id, so binding is tested against a user that has no vendor list.
		unparsed.id = LocalUserInfo.getInstance().getUser().id;
		LocalUserInfo.getInstance().setUser(unparsed);
		assertEquals("未绑定", Ui.text(mine, "weibo_info_textview"));
		assertEquals("未绑定", Ui.text(mine, "douban_info_textview"));
		Ui.tap(mine, "weibo_info_textview");
		// Binding one platform leaves the other one's label unchanged.
		Ui.until(() -> Ui.text(mine, "weibo_info_textview").equals("已绑定"));
		assertEquals("未绑定", Ui.text(mine, "douban_info_textview"));
		Ui.tap(mine, "douban_info_textview");
		Ui.until(() -> Ui.text(mine, "douban_info_textview").equals("已绑定"));

		Ui.tap(mine, "weibo_info_textview");
		// Unbinding asks for confirmation first; the positive button goes ahead.
		confirm(DialogInterface.BUTTON_POSITIVE);
		Ui.until(() -> Ui.text(mine, "weibo_info_textview").equals("未绑定"));
		assertEquals("已绑定", Ui.text(mine, "douban_info_textview"));
		Ui.tap(mine, "douban_info_textview");
		confirm(DialogInterface.BUTTON_POSITIVE);
		Ui.until(() -> Ui.text(mine, "douban_info_textview").equals("未绑定"));
		JSONObject user = call(l -> UserRequest.info(l)).optJSONObject("user");
		// The server itself must hold no vendors once both are unbound.
		assertEquals(0, user.optJSONArray("vendors").length());
	}

	@Test
	public void changePasswordOnAccountPage() {
		String acc = unique("c");
		MineActivity mine = accountPage(acc, "old111");
		Ui.tap(mine, "change_password_textview");
		Ui.idle(0);
		// Checks run old, new, confirmation, new equal to old, then match; the old password is
		// checked last, by the server, which answers 原密码错误.
		tapAndSee(mine, "confirm_imageview", "请输入旧密码");
		Ui.type(mine, "old_password_edittext", "old111");
		tapAndSee(mine, "confirm_imageview", "请输入新密码");
		Ui.type(mine, "new_password_edittext", "old111");
		tapAndSee(mine, "confirm_imageview", "请输入确认密码");
		Ui.type(mine, "confirm_password_edittext", "new222");
		tapAndSee(mine, "confirm_imageview", "新密码不能与旧密码相同");
		Ui.type(mine, "new_password_edittext", "new222");
		Ui.type(mine, "confirm_password_edittext", "new223");
		tapAndSee(mine, "confirm_imageview", "两次输入的密码不一致");
		Ui.type(mine, "confirm_password_edittext", "new222");
		Ui.type(mine, "old_password_edittext", "bad111");
		tapAndSee(mine, "confirm_imageview", "原密码错误");
		Ui.type(mine, "old_password_edittext", "old111");
		tapAndSee(mine, "confirm_imageview", "修改成功");
		Ui.view(mine, "logout_textview");
		// The stored hash follows the change, and logging in afresh with the new password must
		// work.
		assertEquals(SSUtils.SHA("new222"), LocalUserInfo.getInstance().getPwd());

		LocalUserInfo.getInstance().clean();
		signIn(acc, "new222");
		assertEquals(acc, LocalUserInfo.getInstance().getUser().acc);
	}

	@Test
	public void logoutOnAccountPage() {
		MineActivity mine = accountPage(unique("o"), "pw0005");
		Ui.tap(mine, "logout_textview");
		// Here the negative button is the one that logs out.
		confirm(DialogInterface.BUTTON_NEGATIVE);
		Ui.until(mine::isFinishing);
		assertFalse(SSUtils.isLogin());
		assertEquals("", LocalUserInfo.getInstance().getPwd());
		// The server answers 未登录 afterwards, so the logout ended the server's session too.
		assertEquals("未登录", call(l -> UserRequest.changepwd(SSUtils.SHA("pw0005"), SSUtils.SHA("x"), l)).optString("err"));
	}
}
