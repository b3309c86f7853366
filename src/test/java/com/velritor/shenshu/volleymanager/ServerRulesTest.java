/*
 * Drives the app's UserRequest calls against the stub backend to check the session rules. After
 * login, the user id comes back as a __xy__userid cookie, which ByteArrayRequest.cookies keeps and
 * sends on later calls. Password changes and logout therefore act for whoever logged in last. A
 * second test checks that a Map body is given a form-encoded content type.
 */
package com.velritor.shenshu.volleymanager;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.velritor.shenshu.AccountJobsTest;
import com.velritor.shenshu.Ui;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The server rules the account jobs rest on, through the app's own request code. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

	/**
	 * Each test starts with the server running, no local user and no stored cookies, so no session
	 * carries over from an earlier test.
	 */
	@Before
	public void setUp() {
		Ui.server();
		LocalUserInfo.getInstance().clean();
		ByteArrayRequest.cookies.clear();
	}

	private static String err(JSONObject reply) {
		return reply.optString("err");
	}

	private static JSONObject login(String acc, String pwd) {
		// Passwords go out hashed with SSUtils.SHA, so the changepwd calls below pass hashes too.
		return AccountJobsTest.call(l -> UserRequest.login(acc, SSUtils.SHA(pwd), l));
	}

	@Test
	public void theSessionCookieIsCarriedBetweenCalls() {
		String a = AccountJobsTest.unique("sa");
		String b = AccountJobsTest.unique("sb");
		AccountJobsTest.register(a, "pa1");
		AccountJobsTest.register(b, "pb1");
		// With no cookie stored yet, logout gets the server's error for a missing session.
		assertEquals("未登录", err(AccountJobsTest.call(l -> UserRequest.logout(l))));

		String id = login(a, "pa1").optJSONObject("user").optString("id");
		assertEquals("__xy__userid=" + id, ByteArrayRequest.cookies.get("__xy__userid"));
		assertEquals("", err(AccountJobsTest.call(l -> UserRequest.changepwd(SSUtils.SHA("pa1"), SSUtils.SHA("pa2"), l))));
		// Logging in as b replaces the cookie, so the calls that follow act for b.
		login(b, "pb1");
		// acts for b now: a's old password is b's no longer
		assertEquals("原密码错误", err(AccountJobsTest.call(l -> UserRequest.changepwd(SSUtils.SHA("pa2"), SSUtils.SHA("x"), l))));
		assertEquals("", err(AccountJobsTest.call(l -> UserRequest.changepwd(SSUtils.SHA("pb1"), SSUtils.SHA("pb2"), l))));
		assertEquals("", err(AccountJobsTest.call(l -> UserRequest.logout(l))));
		// After logout the session is gone, and a second logout gets the same error as the very
		// first call.
		assertEquals("未登录", err(AccountJobsTest.call(l -> UserRequest.logout(l))));
		assertEquals(a, login(a, "pa2").optJSONObject("user").optString("acc"));
		// b's old password stops working once b has changed it.
		assertEquals("账号或密码错误", err(login(b, "pb1")));
		assertEquals(b, login(b, "pb2").optJSONObject("user").optString("acc"));
	}

	@Test
	public void aMapBodyGoesOutAsAForm() throws Exception {
		Map<String, String> form = new HashMap<>();
		form.put("acc", "li");
		// Only the body content type is checked; the request is never sent.
		ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST, Ui.server() + "/user/login.do", form, null,
				null);
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", request.getBodyContentType());
	}
}
