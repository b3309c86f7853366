/*
 * Shows the launch screen and then hands over to another activity, driven by messages its
 * fragments post to one handler. Codes 0 and 1 swap the content between the splash and guide
 * fragments, while 2 and 3 start the main or login activity and close this one. onCreate posts 0,
 * so the splash fragment is the first page.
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
import com.velritor.shenshu.fragment.GuideFragment;
import com.velritor.shenshu.fragment.SplashFragment;
import com.velritor.shenshu.music.BackgroundMusic;
import com.velritor.shenshu.utils.SSUtils;

import java.lang.ref.WeakReference;

/**
 * 
 *	开始 Activity
 */
public class SplashActivity extends FragmentActivity {
	
	private Fragment fragment;
	private final SplashFragment splashFragment = new SplashFragment();
	private final GuideFragment guideFragment = new GuideFragment();

	private void changeFragment(int type) {
		switch (type) {
		case 0://启动页面
			splashFragment.setHandler(getHandler());
			fragment = splashFragment;
			break;
		case 1://引导页面
			guideFragment.setHandler(getHandler());
			fragment = guideFragment;
			break;

		default:
			break;
		}
		
		 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		 ft.replace(R.id.content, fragment);
		 ft.commit();
	}

	Intent intent;
	/**
	 * startActivity runs after the switch for every code, and finish drops the splash from the
	 * back stack so back does not return to it.
	 */
	private void gotoActivity(int type) {
		if(intent == null){
			intent = new Intent();
		}
		switch (type) {
		case 2://主页面
			intent.setClass(this,MainActivity.class);
			break;
		case 3://登录页
			intent.setClass(this,LoginActivity.class);
			break;

		default:
			break;
		}
		startActivity(intent);
		finish();
	}
	
	private final SplashHandler splashHandler = new SplashHandler(this);
	/**
	 * The weak reference keeps pending messages from holding the activity; messages that arrive
	 * after it is collected are ignored.
	 */
	static class SplashHandler extends Handler {  
		WeakReference<SplashActivity> mActivity;  
		  
		public SplashHandler(SplashActivity activity) {  
			mActivity = new WeakReference<SplashActivity>(activity);  
		}  
		    
		@Override  
		public void handleMessage(Message msg) {  
		    SplashActivity cActivity = mActivity.get();  
		    if (cActivity != null) {  
		    	switch (msg.what) {
		    	case 0://启动页面
		    	case 1://引导页面
		    		cActivity.changeFragment(msg.what);
		    		break;
		    	case 2:
		    	case 3:
		    		cActivity.gotoActivity(msg.what);
		    		break;

		    	default:
		    		break;
		    	}
		    }  
		}  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_no_topbar);
		splashHandler.sendEmptyMessage(0);
	}
	
	private SplashHandler getHandler() {
		return splashHandler;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Music is started here only when SSUtils.isMusic allows it, and onPause pauses it again.
		if(SSUtils.isMusic()){
			BackgroundMusic.getInstance(App.getContext()).playBackgroundMusic("", true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BackgroundMusic.getInstance(App.getContext()).pauseBackgroundMusic();
	}
}
