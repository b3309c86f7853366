/*
 * Switches one container among the login, registration and password-reset fragments, driven by
 * message codes posted to LoginHandler. Each fragment is created once with the activity and given
 * the handler each time it is shown. The login fragment is queued from onCreate. Code 2 opens
 * MainActivity and closes this screen.
 */
package com.velritor.shenshu.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.VendorBean;
import com.velritor.shenshu.fragment.ForgetPasswordFragment;
import com.velritor.shenshu.fragment.LoginFragment;
import com.velritor.shenshu.fragment.RegistFragment;
import com.velritor.shenshu.music.BackgroundMusic;

import java.lang.ref.WeakReference;

public class LoginActivity extends FragmentActivity {

	Intent intent;
	private Fragment fragment;
	/**
	 * These instances are reused, so arguments set on one visit remain for later visits.
	 */
	private final LoginFragment loginFragment = new LoginFragment();
	private final RegistFragment registFragment = new RegistFragment();
	private final ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();

	private final LoginHandler loginHandler = new LoginHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_no_topbar);

		loginHandler.sendEmptyMessage(3);
	}

	// 3: login, 4: register, 5: forgotten password
	private void changeFragment(Message msg) {
		switch (msg.what) {
		case 3:
			loginFragment.setHandler(getHandler());
			fragment = loginFragment;
			break;
		case 4:
			// With no VendorBean in obj, the register fragment keeps any arguments from an earlier
			// visit.
			if (msg.obj != null) {
				Bundle b = new Bundle();
				b.putSerializable("vendorbean", (VendorBean) msg.obj);
				registFragment.setArguments(b);

			}
			registFragment.setHandler(getHandler());
			fragment = registFragment;
			break;
		case 5:
			forgetPasswordFragment.setHandler(getHandler());
			fragment = forgetPasswordFragment;
			break;
		default:
			break;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// commit does not apply the swap at once; it runs on a later pass of the main loop.
		ft.replace(R.id.content, fragment);
		ft.commit();
	}

	private void gotoActivity(int type) {

		// Only code 2 reaches this method, and it sets MainActivity as the target.
		if (intent == null) {
			intent = new Intent();
		}
		switch (type) {
		case 2:
			intent.setClass(this, MainActivity.class);
			break;
		default:

			break;
		}
		startActivity(intent);
		// Finishing here means back from MainActivity does not return to the login screen.
		finish();
	}

	private LoginHandler getHandler() {
		return loginHandler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		BackgroundMusic.getInstance(App.getContext())
				.resumeBackgroundMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BackgroundMusic.getInstance(App.getContext())
				.pauseBackgroundMusic();
	}

	/**
	 * The weak reference lets the activity be collected while messages are still pending; those
	 * messages are then ignored.
	 */
	static class LoginHandler extends Handler {

		WeakReference<LoginActivity> mActivity;

		public LoginHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity loginActivity = mActivity.get();
			if (loginActivity != null) {
				switch (msg.what) {
				case 2:
					loginActivity.gotoActivity(msg.what);
					break;
				case 3:
				case 4:
				case 5:
					loginActivity.changeFragment(msg);
					break;
				}
			}
		}
	}
}
