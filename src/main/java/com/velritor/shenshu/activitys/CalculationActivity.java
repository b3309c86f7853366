/*
 * Runs the calculation flow inside one container, swapping among fragments for birthday input, the
 * result, the result detail and login. Every step goes through CalculationHandler. Fragments are
 * given that handler and post message codes to it. Screen codes 16, 24, 25 and 3 go to
 * changeFragment, which also updates the top bar, right button and background. Codes 1000 and up
 * make smaller UI changes or show the guide overlays. The field type holds the last screen code
 * and decides what the top bar's left and right buttons do, while a CalculationBean travels in
 * msg.obj between the result and detail screens.
 */
package com.velritor.shenshu.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.fragment.CalculationBirthday1Fragment;
import com.velritor.shenshu.fragment.CalculationReaultDetailFragment;
import com.velritor.shenshu.fragment.CalculationResultFragment;
import com.velritor.shenshu.fragment.LoginFragment;
import com.velritor.shenshu.music.BackgroundMusic;
import com.velritor.shenshu.utils.SSUtils;

import java.lang.ref.WeakReference;

public class CalculationActivity extends FragmentActivity implements
		View.OnClickListener {
	private View view;
	private FrameLayout topbar;
	private ImageView rightIV;
	/**
	 * Full-screen overlay for first-use guides; its background image changes with each guide code.
	 */
	private RelativeLayout guideLayout;

	private Intent intent;
	private Fragment fragment;
	/**
	 * changeFragment replaces these three with new instances each time their screen is shown, so
	 * back and right always act on the most recent one.
	 */
	private CalculationBirthday1Fragment birthdayFragment = new CalculationBirthday1Fragment();
	private CalculationResultFragment resultFragment = new CalculationResultFragment();
	private CalculationReaultDetailFragment resultDetailFragment = new CalculationReaultDetailFragment();
	/**
	 * Unlike the three above, the login fragment is created once and reused on every visit.
	 */
	private final LoginFragment loginFragment = new LoginFragment();

	/**
	 * The handler is created with the activity, so fragments can be given it before any message is
	 * handled.
	 */
	private CalculationHandler calculationHandler = new CalculationHandler(this);
	Message msg;
	ImageView guideCloseIV;
	private RelativeLayout bodyLayout;
	/**
	 * Last guide code passed to setupGuideLayout; a click on the overlay uses it to decide whether
	 * a second guide page follows.
	 */
	private int typeGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_common, null);
		setContentView(view);
		initView();

		// The first screen is queued rather than built directly, so the birthday fragment is added
		// after onCreate has returned.
		calculationHandler.sendEmptyMessage(16);
	}

	/**
	 * Stays -1 until the first screen message is handled; back and right do nothing for codes they
	 * do not list.
	 */
	private int type = -1;

	private void initView() {
		findViewById();
	}

	// 3: login, 16: birthday input, 24: result, 25: result detail
	private void changeFragment(Message msg) {
		switch (msg.what) {
		case 16:
			birthdayFragment = new CalculationBirthday1Fragment();
			birthdayFragment.setHandler(getHandler());
			fragment = birthdayFragment;
			break;
		case 24:
			resultFragment = new CalculationResultFragment();
			resultFragment.setHandler(getHandler());
			fragment = resultFragment;
			Bundle resultArgs = new Bundle();
			// The sender must put a CalculationBean in obj; the cast throws for any other type.
			resultArgs.putSerializable("calculationBean", (CalculationBean) msg.obj);
			fragment.setArguments(resultArgs);
			break;
		case 25:
			resultDetailFragment = new CalculationReaultDetailFragment();
			resultDetailFragment.setHandler(getHandler());
			fragment = resultDetailFragment;
			Bundle detailArgs = new Bundle();
			detailArgs.putSerializable("calculationBean", (CalculationBean) msg.obj);
			// arg1 is passed on as the detail fragment's "index" argument.
			detailArgs.putInt("index", msg.arg1);
			fragment.setArguments(detailArgs);
			break;
		case 3:
			loginFragment.setHandler(getHandler());
			fragment = loginFragment;
			break;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment is in the container, so only one step is on screen at
		// a time.
		ft.replace(R.id.content, fragment);
		ft.commit();
	}

	private void gotoActivity(int type) {
		// The Intent is kept between calls, and only code 7 sets its target here.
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

		startActivity(intent);
	}

	private void setupTopbar(int type) {
		switch (type) {
		case 16:
			// GONE hides the top bar and gives up its space, while INVISIBLE on the result screen
			// keeps the space, so the content below does not shift.
			topbar.setVisibility(View.GONE);
			break;
		case 24:
			topbar.setVisibility(View.INVISIBLE);
			break;

		case 25:
		case 1000:
		case 1002:
			topbar.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setupTopbarVisible(int visible) {
		topbar.setVisibility(visible);
	}

	public void setupBackground(int type) {
		// Only the detail screen uses the second background; every other code, login included,
		// gets the first.
		if (type == 25) {
			bodyLayout.setBackgroundResource(R.drawable.img_bg_2);
		} else {
			bodyLayout.setBackgroundResource(R.drawable.img_bg_1);
		}
	}

	private void setupRightIV(int type) {
		switch (type) {
		case 25:
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageResource(R.drawable.img_tr_next);
			break;
		case 1000:
			rightIV.setVisibility(View.VISIBLE);
			break;
		case 1001:
			rightIV.setVisibility(View.GONE);
			break;
		case 1002:
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageResource(R.drawable.img_tr_share);
			break;
		}
	}

	private void setupGuideLayout(int type) {

		// Guides 1005, 1006 and 1008 show only while SSUtils reports them as pending; 1007 and
		// 1009 are follow-up pages and always show.
		switch (type) {
		case 1005:
			if (SSUtils.isGuideCalculationBirthday()) {
				guideLayout.setBackgroundResource(R.drawable.img_guide_chest);
				guideLayout.setVisibility(View.VISIBLE);
			} else {
				guideLayout.setVisibility(View.GONE);
			}
			break;
		case 1006:
			if (SSUtils.isGuideCalculationResult()) {
				guideLayout.setBackgroundResource(R.drawable.img_guide_num);
				guideLayout.setVisibility(View.VISIBLE);
			} else {
				guideLayout.setVisibility(View.GONE);
			}
			break;
		case 1007:
			guideLayout.setBackgroundResource(R.drawable.img_guide_line);
			guideLayout.setVisibility(View.VISIBLE);
			break;
		case 1008:
			if (SSUtils.isGuideCalculationDetail()) {
				guideLayout.setBackgroundResource(R.drawable.img_guide_page);
				guideLayout.setVisibility(View.VISIBLE);
			} else {
				guideLayout.setVisibility(View.GONE);
			}
			break;
		case 1009:
			guideLayout.setBackgroundResource(R.drawable.img_guide_pull);
			guideLayout.setVisibility(View.VISIBLE);
			break;
		}
		// The code is stored even when the guide stays hidden, so a later overlay click still sees
		// it.
		typeGuide=type;
	}

	private CalculationHandler getHandler() {
		return calculationHandler;
	}

	private void findViewById() {
		topbar = ((FrameLayout) findViewById(R.id.topbar));
		rightIV = (ImageView) findViewById(R.id.topbar_right_imageview);
		bodyLayout = (RelativeLayout) findViewById(R.id.body_layout);

		rightIV.setOnClickListener(this);
		rightIV.setImageResource(R.drawable.img_tr_next);
		((ImageView) findViewById(R.id.topbar_left_imageview))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.title_imageview))
				.setImageResource(R.drawable.img_title_life_disc);
		guideLayout = (RelativeLayout) findViewById(R.id.guide_layout);
		guideLayout.setOnClickListener(this);
		guideCloseIV = (ImageView) findViewById(R.id.guide_close_imageview);
		guideCloseIV.setOnClickListener(this);
	}

	/**
	 * Back goes one step: from input the activity closes, from the result it returns to input, and
	 * from the detail it returns to the result with the bean taken from the detail fragment.
	 */
	private void back(int type) {
		switch (type) {
		case 16:
			finish();
			break;
		case 24:
			msg = new Message();
			msg.what = 16;
			getHandler().sendMessage(msg);
			break;
		case 25:
			msg = new Message();
			msg.what = 24;
			msg.obj = resultDetailFragment.getCalculation();
			getHandler().sendMessage(msg);
			break;
		}
	}

	/**
	 * On the detail screen the right button advances the detail fragment; on the result screen it
	 * calls share.
	 */
	private void right(int type) {
		switch (type) {
		case 25:
			resultDetailFragment.next();
			break;
		case 24:
			resultFragment.share();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_imageview:
			back(type);
			break;
		case R.id.topbar_right_imageview:
			right(type);
			break;
		case R.id.guide_close_imageview:
		case R.id.guide_layout:
			// some guides continue with a second page before closing
			if (typeGuide==1006) {
				getHandler().sendEmptyMessage(1007);
			}
			else if (typeGuide==1008) {
				getHandler().sendEmptyMessage(1009);
			}
			else {			
				// Every other guide, including the second pages 1007 and 1009, closes on this
				// click.
				guideLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * The activity is held weakly, so queued messages do not keep a finished activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	static class CalculationHandler extends Handler {

		WeakReference<CalculationActivity> mActivity;

		public CalculationHandler(CalculationActivity activity) {
			mActivity = new WeakReference<CalculationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CalculationActivity calculationActivity = mActivity.get();
			if (calculationActivity != null) {
				switch (msg.what) {
				case 16:
				case 24:
				case 25:
				case 3:
					// type is set before the fragment is swapped, so the top bar buttons already
					// act on the new screen.
					calculationActivity.type = msg.what;
					calculationActivity.changeFragment(msg);
					calculationActivity.setupTopbar(msg.what);
					calculationActivity.setupRightIV(msg.what);
					calculationActivity.setupBackground(msg.what);
					break;
				case 7:
					calculationActivity.gotoActivity(msg.what);
					break;
				// Code 29 runs back(16), which finishes the activity.
				case 29:
					calculationActivity.back(16);
					break;
				case 1000:
				case 1001:
					calculationActivity.setupRightIV(msg.what);
					break;
				case 1002:
					calculationActivity.setupTopbar(msg.what);
					calculationActivity.setupRightIV(msg.what);
					break;
				// 1003 and 1004 only toggle the top bar and leave type and the buttons unchanged.
				case 1003:
					calculationActivity.setupTopbarVisible(View.VISIBLE);
					break;
				case 1004:
					calculationActivity.setupTopbarVisible(View.GONE);
					break;
				case 1005:
				case 1006:
				case 1007:
				case 1008:
				case 1009:
					calculationActivity.setupGuideLayout(msg.what);
					break;
				}
			}
		}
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
}
