/*
 * Stand-in for the Umeng social SDK, which no registry serves: the single sign-on handler that
 * takes an activity result back from a platform app. Nothing waits for one, so it does nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
