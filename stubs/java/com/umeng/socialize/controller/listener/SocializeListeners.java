/*
 * Stand-in for the Umeng social SDK, which no registry serves: the listeners for sign-in,
 * profile lookup and sharing.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

	public interface UMAuthListener {

		void onStart(SHARE_MEDIA platform);

		/**
		 * @param value holds the platform user id under "uid"
		 */
		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface UMDataListener {

		void onStart();

		/**
		 * @param status 200 on success
		 * @param info holds "uid" and "screen_name" on success
		 */
		void onComplete(int status, Map<String, Object> info);
	}

	public interface SnsPostListener {

		void onStart();

		/**
		 * @param stCode 200 on success
		 */
		void onComplete(SHARE_MEDIA platform, int stCode);
	}
}
