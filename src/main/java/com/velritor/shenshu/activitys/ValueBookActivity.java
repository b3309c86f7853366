/*
 * Shows a screen that swaps a menu fragment and a detail fragment in R.id.content, driven by
 * messages posted to a handler that is also given to the fragments. Message 9 shows the menu and
 * 21 shows the detail page for the index in arg1. Messages 1000 and 1001 show or hide the
 * top-right next button, and 1008 and 1009 bring up guide overlay pages. The current page code,
 * kept in type, decides whether back finishes the activity or returns to the menu. Analytics and
 * background music follow onResume and onPause.
 */
package com.velritor.shenshu.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.fragment.ValueBookDetailFragment;
import com.velritor.shenshu.fragment.ValueBookMenuFragment;
import com.velritor.shenshu.music.BackgroundMusic;
import com.velritor.shenshu.utils.SSUtils;

import java.lang.ref.WeakReference;

public class ValueBookActivity extends FragmentActivity implements
		View.OnClickListener {
	private ValueBookMenuFragment vbMenuFragment = new ValueBookMenuFragment();
	private ValueBookDetailFragment vbDetailFragment = new ValueBookDetailFragment();
	/**
	 * The handler holds the activity only weakly, so a queued message does not keep a finished
	 * activity reachable.
	 */
	private final VBHandler vbHandler = new VBHandler(this);

	private Fragment fragment;
	private ImageView topbarRightIV;
	private RelativeLayout guideLayout;
	ImageView guideCloseIV;

	// 9: menu page, 21: detail page
	private int type = -1;
	/**
	 * Last guide code handled by setupGuideLayout; onClick reads it to pick the next guide step.
	 */
	private int typeGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		initView();
		// Posting rather than calling directly runs the first page switch after onCreate returns,
		// on the main looper.
		vbHandler.sendEmptyMessage(9);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_layout:
		case R.id.guide_close_imageview:
			// advance to the next guide page, or close the guide
			if (typeGuide == 1006) {
				getHandler().sendEmptyMessage(1007);
			} else if (typeGuide == 1008) {
				getHandler().sendEmptyMessage(1009);
			} else {
				guideLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.topbar_left_imageview:
			// Passes the current page code, so the result depends on which page is showing.
			back(type);
			break;
		case R.id.topbar_right_imageview:
			rightClick();
			break;
		default:
			break;
		}
	}

	private void back(int type) {
		switch (type) {
		case 9:
			finish();
			break;
		case 21:
			// From the detail page, back returns to the menu instead of finishing.
			getHandler().sendEmptyMessage(9);
			break;

		default:
			break;
		}
	}

	private void rightClick() {
		// Goes to whichever detail instance changeFragment last created, which is the one on
		// screen.
		vbDetailFragment.next();
	}

	private void initView() {
		findViewById();
	}

	private void findViewById() {
		topbarRightIV = (ImageView) findViewById(R.id.topbar_right_imageview);
		topbarRightIV.setOnClickListener(this);
		topbarRightIV.setImageResource(R.drawable.img_tr_next);
		guideLayout = (RelativeLayout) findViewById(R.id.guide_layout);
		guideLayout.setOnClickListener(this);
		guideCloseIV = (ImageView) findViewById(R.id.guide_close_imageview);
		guideCloseIV.setOnClickListener(this);

		((ImageView) findViewById(R.id.topbar_left_imageview))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.title_imageview))
				.setImageResource(R.drawable.img_title_value_book);
		((RelativeLayout) findViewById(R.id.body_layout))
				.setBackgroundResource(R.drawable.img_bg_2);
	}

	/**
	 * Only the handler calls this, with 9 or 21; any other code would leave fragment unchanged and
	 * re-commit it.
	 */
	private void changeFragment(Message msg) {
		switch (msg.what) {
		case 9:
			// The menu instance is reused, and its handler is set again before each show.
			vbMenuFragment.setHandler(getHandler());
			fragment = vbMenuFragment;
			break;
		case 21:
			// Each detail visit builds a fresh fragment, so it carries only the index of this
			// request.
			vbDetailFragment = new ValueBookDetailFragment();
			vbDetailFragment.setHandler(getHandler());
			fragment = vbDetailFragment;
			
			Bundle b = new Bundle();
			// Example: what=21 with arg1=3 opens the detail page with index 3.
			b.putInt("index", msg.arg1);
			fragment.setArguments(b);
			break;
		default:
			break;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commit();
	}

	/**
	 * Codes 9 and 1001 hide the button; 1000, 21 and any other code show it.
	 */
	private void setupRightIV(int type) {
		switch (type) {
		case 9:
			topbarRightIV.setVisibility(View.GONE);
			break;
		case 1000:
			topbarRightIV.setVisibility(View.VISIBLE);
			break;
		case 1001:
			topbarRightIV.setVisibility(View.GONE);
			break;
		default:
			topbarRightIV.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Page 1008 appears only while SSUtils.isGuideCalculationDetail() is true; page 1009 always
	 * appears.
	 */
	private void setupGuideLayout(int type) {
		switch (type) {
		case 1008:
			if (SSUtils.isGuideCalculationDetail()) {
				guideLayout.setBackgroundResource(R.drawable.img_guide_page);
				guideLayout.setVisibility(View.VISIBLE);
			}else{
				guideLayout.setVisibility(View.GONE);
			}
			break;
		case 1009:
			guideLayout.setBackgroundResource(R.drawable.img_guide_pull);
			guideLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Recorded even when the overlay stays hidden, so a later tap still steps from this code.
		typeGuide=type;
	}

	private VBHandler getHandler() {
		return vbHandler;
	}

	static class VBHandler extends Handler {
		WeakReference<ValueBookActivity> mActivity;

		public VBHandler(ValueBookActivity activity) {
			mActivity = new WeakReference<ValueBookActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ValueBookActivity vbActivity = mActivity.get();
			if (vbActivity != null)
				switch (msg.what) {
				case 9:
				case 21:
					// Set before the swap so a back press afterwards acts on the new page.
					vbActivity.type = msg.what;
					vbActivity.changeFragment(msg);
					vbActivity.setupRightIV(msg.what);
					break;
				case 1000:
				case 1001:
					vbActivity.setupRightIV(msg.what);
					break;
				case 1008:
				case 1009:
					vbActivity.setupGuideLayout(msg.what);
					break;
				default:
					break;
				}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes analytics and the shared music player with the screen; onPause pauses both.
		MobclickAgent.onResume(this);
		BackgroundMusic.getInstance(App.getContext()).resumeBackgroundMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BackgroundMusic.getInstance(App.getContext()).pauseBackgroundMusic();
	}
}
