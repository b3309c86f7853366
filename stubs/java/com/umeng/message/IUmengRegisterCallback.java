/*
 * Stand-in for the Umeng push SDK, which no registry serves: the callback that receives the
 * device token once PushAgent.enable has registered.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
