/*
 * Entry screen. It shows the index fragment first and swaps the same container to login,
 * registration or password reset when fragments post message codes to MainHandler. Code 7 opens
 * MineActivity without closing this screen. onCreate also enables push messaging through PushAgent
 * and logs the device token once registration reports it.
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
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.VendorBean;
import com.velritor.shenshu.fragment.ForgetPasswordFragment;
import com.velritor.shenshu.fragment.IndexFragment;
import com.velritor.shenshu.fragment.LoginFragment;
import com.velritor.shenshu.fragment.RegistFragment;
import com.velritor.shenshu.music.BackgroundMusic;
import com.velritor.shenshu.utils.L;

import java.lang.ref.WeakReference;

public class MainActivity extends FragmentActivity {

	private Intent intent;
	private Fragment fragment;
	private final IndexFragment indexFragment = new IndexFragment();
	private final LoginFragment loginFragment = new LoginFragment();
	private final RegistFragment registFragment = new RegistFragment();
	private final ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();

	private final MainHandler mainHandler = new MainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_no_topbar);
		// The index is queued rather than added directly, so it appears after onCreate has
		// returned.
		mainHandler.sendEmptyMessage(6);
		
        initUmengPush();
	}
	
    private void initUmengPush(){
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String registrationId) {
				// The callback only logs the token and does not store it.
				L.e("device_token : "+ registrationId);
			}
		});
    }
    

	// 2 and 6: index, 3: login, 4: register, 5: forgotten password
	private void changeFragment(Message msg) {
		switch (msg.what) {
		// LoginActivity handles code 2 by opening this activity, while here the same code shows
		// the index directly.
		case 2:
		case 6:
			indexFragment.setHandler(getHandler());
			fragment = indexFragment;
			break;
		case 3:
			loginFragment.setHandler(getHandler());
			fragment = loginFragment;
			break;
		case 4:
			// With no VendorBean in obj, the reused register fragment keeps the arguments from its
			// last visit.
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

		ft.replace(R.id.content, fragment);
		ft.commit();
	}

	private void gotoActivity(int type) {
		// The Intent is kept between calls, and only code 7 gives it a target.
		if (intent == null) {
			intent = new Intent();
		}
		switch (type) {
		case 7:
			intent.setClass(this, MineActivity.class);
			break;
		default:
			
			break;
		}
		// Unlike LoginActivity, this activity stays open beneath the screen it starts.
		startActivity(intent);
	}

	private MainHandler getHandler() {
		return mainHandler;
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
	 * The activity is held weakly, so pending messages do not keep it alive; once it is collected
	 * they are dropped.
	 */
	static class MainHandler extends Handler {

		WeakReference<MainActivity> mActivity;

		public MainHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity mainActivity = mActivity.get();
			if (mainActivity != null) {
				// Codes not listed are ignored.
				switch (msg.what) {
				case 3:
				case 6:
				case 2:
				case 4:
				case 5:
					mainActivity.changeFragment(msg);
					break;
				case 7:
					mainActivity.gotoActivity(msg.what);
					break;
				}
			}
		}
	}

}
