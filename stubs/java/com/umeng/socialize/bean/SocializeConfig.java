/*
 * Stand-in for the Umeng social SDK, which no registry serves: the service configuration. No SSO
 * handler is ever registered, so every lookup gives null.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/**
	 * @return always null: sign-in here never goes through a platform app, so no activity result
	 *         needs handing back.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
