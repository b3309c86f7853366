/*
 * Hosts the "mine" section in one window, swapping fragments and a shared top bar through a single
 * message handler. Fragments get the handler through setHandler and post integer codes to it. For
 * a page code the handler stores the code in type, replaces the content fragment, and sets the
 * title image, right button and background for that code. Top-bar taps are routed by the stored
 * type either to back, which posts the parent page's code, or to clickRight, which calls an action
 * on the page on screen. Codes 2, 11, 12, 13 and 22 start or leave activities, and codes 1005 to
 * 1009 drive an overlay of guide images.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;
import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.fragment.AccountFragment;
import com.velritor.shenshu.fragment.BirthdayEditFragment;
import com.velritor.shenshu.fragment.BirthdayTimeEditFragment;
import com.velritor.shenshu.fragment.CalculationBirthday1Fragment;
import com.velritor.shenshu.fragment.CalculationReaultDetailFragment;
import com.velritor.shenshu.fragment.CalculationResultFragment;
import com.velritor.shenshu.fragment.ChangePasswordFragment;
import com.velritor.shenshu.fragment.GuideFragment;
import com.velritor.shenshu.fragment.MineFragment;
import com.velritor.shenshu.fragment.MyBirthdayInfoFragment;
import com.velritor.shenshu.fragment.NameEditFragment;
import com.velritor.shenshu.fragment.SaveListFragment;
import com.velritor.shenshu.fragment.SexEditFragment;
import com.velritor.shenshu.fragment.SystemSetupFragment;
import com.velritor.shenshu.fragment.UserEditFragment;
import com.velritor.shenshu.music.BackgroundMusic;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;

import java.lang.ref.WeakReference;

/**
 * 
 *	我的 Activity
 */
public class MineActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * The fragment most recently put into the content container; a code with no case in
	 * changeFragment would reuse it.
	 */
	private Fragment fragment;
	private final MineFragment mineFragment = new MineFragment();
	private final UserEditFragment userEditFragment = new UserEditFragment();
	private final SystemSetupFragment systemSetupFragment = new SystemSetupFragment();
	private final GuideFragment guideFragment = new GuideFragment();
	private final AccountFragment accountFragment = new AccountFragment();
	private final NameEditFragment nameEditFragment = new NameEditFragment();
	private final SexEditFragment sexEditFragment = new SexEditFragment();
	private final MyBirthdayInfoFragment myBirthdayInfoFragment = new MyBirthdayInfoFragment();
	private final BirthdayTimeEditFragment birthdayTimeEditFragment = new BirthdayTimeEditFragment();
	private final BirthdayEditFragment birthdayEditFragment = new BirthdayEditFragment();
	private final ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
	private final SaveListFragment saveListFragment = new SaveListFragment();
	/**
	 * Not final because codes 24, 27 and 28 put a new instance here each time, so share() in
	 * clickRight reaches the instance on screen.
	 */
	private CalculationResultFragment resultFragment = new CalculationResultFragment();
	private final CalculationReaultDetailFragment resultDetailFragment = new CalculationReaultDetailFragment();
	
	private RelativeLayout bodyLayout;
	private ImageView midIV;
	private ImageView rightIV;
	private FrameLayout topbar;
	
	private RelativeLayout guideLayout;
	/**
	 * Last guide code passed to setupGuideLayout; a tap on the overlay reads it to decide whether
	 * to step to a second image or hide.
	 */
	private int typeGuide;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_left_imageview:
			back(type);
			break;
		case R.id.topbar_right_imageview:
			clickRight(type);
			break;
		case R.id.guide_layout://引导
		case R.id.guide_close_imageview:
			// Guides 1006 and 1008 each have a second image: the tap posts 1007 or 1009, whose
			// cases show that image unconditionally and update typeGuide, so the next tap falls to
			// the else branch and hides the overlay.
			if(typeGuide == 1006){
				getHandler().sendEmptyMessage(1007);
			}else if(typeGuide == 1008){
				getHandler().sendEmptyMessage(1009);
			}else{
				guideLayout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Code of the page on screen, written by the handler before the fragment changes; onClick
	 * passes it to back and clickRight.
	 */
	private int type;

	private void initView() {
		findViewById();
	}

	/**
	 * Caches the top-bar and overlay views; this must run before the first page message is
	 * handled, since the setup methods use these fields directly.
	 */
	private void findViewById() {
		bodyLayout = (RelativeLayout)findViewById(R.id.body_layout);
		midIV = (ImageView)findViewById(R.id.title_imageview);
		rightIV = (ImageView)findViewById(R.id.topbar_right_imageview);
		topbar = (FrameLayout)findViewById(R.id.topbar);
		
		ImageView leftIV = (ImageView)findViewById(R.id.topbar_left_imageview);
		leftIV.setOnClickListener(this);
		rightIV.setOnClickListener(this);
		
		guideLayout = (RelativeLayout)findViewById(R.id.guide_layout);
		guideLayout.setOnClickListener(this);
		guideCloseIV = (ImageView)findViewById(R.id.guide_close_imageview);
		guideCloseIV.setOnClickListener(this);
	}
	
	ImageView guideCloseIV;
	/**
	 * 引导
	 * @param type
	 */
	private void setupGuideLayout(int type){
		// Codes 1005, 1006 and 1008 show their image only while SSUtils reports that guide as
		// still due, else they hide the overlay; 1007 and 1009 follow a tap on 1006 and 1008 and
		// always show. Any other code leaves the overlay as it is but still becomes typeGuide.
		switch (type) {
		case 1005:
			if(SSUtils.isGuideCalculationBirthday()){
				guideLayout.setBackgroundResource(R.drawable.img_guide_chest);
				guideLayout.setVisibility(View.VISIBLE);
			}else{
				guideLayout.setVisibility(View.GONE);
			}
			break;
		case 1006:
			if(SSUtils.isGuideCalculationResult()){
				guideLayout.setBackgroundResource(R.drawable.img_guide_num);
				guideLayout.setVisibility(View.VISIBLE);
			}else{
				guideLayout.setVisibility(View.GONE);
			}
			break;
		case 1007:
			guideLayout.setBackgroundResource(R.drawable.img_guide_line);
			guideLayout.setVisibility(View.VISIBLE);
			break;
		case 1008:
			if(SSUtils.isGuideCalculationDetail()){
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
		typeGuide = type;
	}

	/**
	 * Every code the handler routes here has a case, so the default is not reached from there.
	 * Most pages reuse the instance held in a field and only refresh its handler, while 16 and 24,
	 * 27, 28 build a new fragment each time.
	 */
	private void changeFragment(Message msg) {
		switch (msg.what) {
		case 8:
			userEditFragment.setHandler(getHandler());
			fragment = userEditFragment;
			break;
		case 14:
			accountFragment.setHandler(getHandler());
			fragment = accountFragment;
			break;
		case 23:
			changePasswordFragment.setHandler(getHandler());
			fragment = changePasswordFragment;
			break;
		case 1:
			// Entering the guide page first calls SSUtils.initGuide.
			SSUtils.initGuide();
			guideFragment.setHandler(getHandler());
			fragment = guideFragment;
			break;
		case 7:
			mineFragment.setHandler(getHandler());
			fragment = mineFragment;
			break;
		case 15:
			nameEditFragment.setHandler(getHandler());
			fragment = nameEditFragment;
			break;
		case 17:
			sexEditFragment.setHandler(getHandler());
			fragment = sexEditFragment;
			break;
		case 18:
			myBirthdayInfoFragment.setHandler(getHandler());
			fragment = myBirthdayInfoFragment;
			break;
		case 19:
			birthdayTimeEditFragment.setHandler(getHandler());
			fragment = birthdayTimeEditFragment;
			break;
		case 20:
			birthdayEditFragment.setHandler(getHandler());
			fragment = birthdayEditFragment;
			break;
		case 10:
			systemSetupFragment.setHandler(getHandler());
			fragment = systemSetupFragment;
			break;
		case 16:
			CalculationBirthday1Fragment birthdayFragment = new CalculationBirthday1Fragment();
			birthdayFragment.setHandler(getHandler());
			fragment = birthdayFragment;
			break;
		case 24:
		case 27:
		case 28:
			resultFragment = new CalculationResultFragment();
			resultFragment.setHandler(getHandler());
			fragment = resultFragment;
			// The bean comes from the sender in msg.obj; for example, back from page 25 sends 24
			// with the detail fragment's bean, so the result page is rebuilt for the same
			// calculation.
			Bundle resultArgs = new Bundle();
			resultArgs.putSerializable("calculationBean",(CalculationBean) msg.obj);
			fragment.setArguments(resultArgs);
			break;
		case 25:
			resultDetailFragment.setHandler(getHandler());
			fragment = resultDetailFragment;
			Bundle detailArgs = new Bundle();
			detailArgs.putSerializable("calculationBean",(CalculationBean) msg.obj);
			// arg1 of the message carries the index handed to the detail page.
			detailArgs.putInt("index", msg.arg1);
			fragment.setArguments(detailArgs);
			break;
		case 26:
			saveListFragment.setHandler(getHandler());
			fragment = saveListFragment;
			break;

		default:
			break;
		}
		
		 // replace removes whatever the container held, so only one page is attached at a time.
		 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		 ft.replace(R.id.content, fragment);
		 ft.commit();
	}

	/**
	 * 设置中间图片
	 * @param type
	 */
	private void setupMidIV(int type){
		// The bar is made visible first because codes 1 and 16 hide it, and without this reset it
		// would stay hidden after leaving them. Code 25 has no case, so the title keeps the
		// previous page's image.
		topbar.setVisibility(View.VISIBLE);
		switch (type) {
		case 7:
			midIV.setImageResource(R.drawable.img_title_mine);
			break;
		case 16:
			topbar.setVisibility(View.GONE);
			break;
		case 24:
		case 27:
		case 28:
			midIV.setImageResource(R.drawable.img_title_life_disc);
			break;
		case 26:
			midIV.setImageResource(R.drawable.img_title_save);
			break;
		case 8:
			midIV.setImageResource(R.drawable.img_title_user_info);
			break;
		case 14:
			midIV.setImageResource(R.drawable.img_title_acc_and_pwd);
			break;
		case 23:
			midIV.setImageResource(R.drawable.img_title_change_password);
			break;
		case 1:
			topbar.setVisibility(View.GONE);
			break;	
		case 15:
			midIV.setImageResource(R.drawable.img_title_name);
			break;
		case 17:
			midIV.setImageResource(R.drawable.img_title_sex);
			break;
		case 18:
			midIV.setImageResource(R.drawable.img_title_birthday_info);
			break;
		case 19:
			midIV.setImageResource(R.drawable.img_title_birthday_time);
			break;
		case 20:
			midIV.setImageResource(R.drawable.img_title_birthday);
			break;
		case 10:
			midIV.setImageResource(R.drawable.img_title_system_setup);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 设置右侧图片
	 * @param type
	 */
	private void setupRightIV(int type){
		// Codes without a case, such as 1 and 16 whose top bar is hidden, leave the button as the
		// previous page set it.
		switch (type) {
		case 7:
			rightIV.setVisibility(View.GONE);
			break;
		case 24:
		case 27:
		case 28:
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageResource(R.drawable.img_tr_share);
			break;
		case 25:
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageResource(R.drawable.img_tr_next);
			break;
		case 26:
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageResource(R.drawable.img_tr_edit);
			break;
		case 8:
			rightIV.setVisibility(View.GONE);
			break;
		case 14:
			rightIV.setVisibility(View.GONE);
			break;
		case 23:
			rightIV.setVisibility(View.GONE);
			break;
		case 15:
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageResource(R.drawable.img_tr_save);
			break;
		case 17:
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageResource(R.drawable.img_tr_save);
			break;
		case 18:
			rightIV.setVisibility(View.GONE);
			break;
		case 19:
			rightIV.setVisibility(View.GONE);
			break;
		case 20:
			rightIV.setVisibility(View.GONE);
			break;
		case 10:
			rightIV.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Unlike the other setup methods, the default here always sets a background, so each page
	 * change resets it; moving from 26 to 28, for example, switches from img_bg_3 back to
	 * img_bg_1.
	 */
	private void setupBodyLayout(int type){
		switch (type) {
		case 25:
			bodyLayout.setBackgroundResource(R.drawable.img_bg_2);
			break;
		case 26:
		case 27:
			bodyLayout.setBackgroundResource(R.drawable.img_bg_3);
			break;

		default:
			bodyLayout.setBackgroundResource(R.drawable.img_bg_1);
			break;
		}
	}
	
	/**
	 * 顶部栏 右侧 按钮
	 * @param type
	 */
	private void clickRight(int type) {
		switch (type) {
		case 25:
			resultDetailFragment.next();
			break;
		// The save list toggles its delete mode, and the icon follows the resulting state: finish
		// while deleting, edit otherwise.
		case 26:
			saveListFragment.rightClick();
			if(saveListFragment.isDel()){
				rightIV.setImageResource(R.drawable.img_tr_finish);
			}else{
				rightIV.setImageResource(R.drawable.img_tr_edit);
			}
			break;
		case 24:
		case 27:
		case 28:
			resultFragment.share();
			break;
		case 15:
			nameEditFragment.save();
			// Hides the keyboard left open by the name field after saving. The window's token
			// serves whether or not a view holds the focus.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case 17:
			sexEditFragment.save();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 标题栏  返回按钮
	 * @param type
	 */
	private void back(int type) {
		// Each case posts the parent page's code, which the handler then shows, and page 7 is the
		// root that closes the activity. For example, 19 or 20 go to 18, 18 goes to 8, and 8 goes
		// to 7.
		switch (type) {
		case 7:
			finish();
			break;
		case 24:
			getHandler().sendEmptyMessage(7);
			break;
		case 16:
		case 27:
		case 26:
			getHandler().sendEmptyMessage(7);
			break;
		case 28:
			getHandler().sendEmptyMessage(26);
			break;
		case 25:
			// A full Message is needed because the bean must travel in obj; an empty message would
			// leave the result page without its calculation.
			Message msg = new Message();
			msg.what = 24;
			msg.obj = resultDetailFragment.getCalculation();
			getHandler().sendMessage(msg);
			break;
		case 8:
		case 14:
		case 10:
			getHandler().sendEmptyMessage(7);
			break;
		case 23:
			getHandler().sendEmptyMessage(14);
			break;
		case 15:
		case 17:
		case 18:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when a focused view is attached to a window, because its
			// token is what hideSoftInputFromWindow needs.
			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			getHandler().sendEmptyMessage(8);
			break;
		case 19:
		case 20:
			getHandler().sendEmptyMessage(18);
			break;

		default:
			break;
		}
	}
	
	/**
	 * One Intent is reused for every launch; each case sets the target class again and overwrites
	 * web_type where it uses it.
	 */
	private Intent intent;
	private void gotoActivity(int type) {
		if(intent == null){
			intent = new Intent();
		}
		switch (type) {
		// Code 2 leaves this activity instead of starting another.
		case 2:
			finish();
			break;
		case 22:
			intent.setClass(this,BirthdayLocationActivity.class);
			startActivity(intent);
			break;
		case 11:
			intent.setClass(this,WebViewActivity.class);
			intent.putExtra("web_type", 0);
			startActivity(intent);
			break;
		case 12:
			intent.setClass(this,WebViewActivity.class);
			intent.putExtra("web_type", 1);
			startActivity(intent);
			break;
		case 13:
			intent.setClass(this,WebViewActivity.class);
			intent.putExtra("web_type", 2);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private final MineHandler mineHandler = new MineHandler(this);

	/**
	 * Holds the activity only weakly so queued messages do not keep a finished activity alive;
	 * once it has been collected, messages are dropped.
	 */
	static class MineHandler extends Handler {
		WeakReference<MineActivity> mActivity;

		public MineHandler(MineActivity activity) {
			mActivity = new WeakReference<MineActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MineActivity cActivity = mActivity.get();
			if (cActivity != null) {
				switch (msg.what) {
				// 切换页面
				case 1:
				case 7:
				case 8:
				case 10:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
					// type is set first so later top-bar taps route by the page now shown.
					cActivity.type = msg.what;
					cActivity.changeFragment(msg);
					cActivity.setupMidIV(msg.what);
					cActivity.setupRightIV(msg.what);
					cActivity.setupBodyLayout(msg.what);
					break;
				// 跳转其他页面
				case 2:
				case 11:
				case 12:
				case 13:
				case 22:
					cActivity.gotoActivity(msg.what);
					break;
				case 29:
					// Code 29 acts as a back press from page 16, which posts 7.
					cActivity.back(16);
					break;
				// 引导
				case 1005:
				case 1006:
				case 1007:
				case 1008:
				case 1009:
					cActivity.setupGuideLayout(msg.what);
					break;

				default:
					break;
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_common,null);
		setContentView(view);
		initView();
		// Posting instead of calling directly sets the first page after onCreate returns, using
		// the views that initView has found.
		getHandler().sendEmptyMessage(7);
	}
	
	private MineHandler getHandler() {
		return mineHandler;
	}

	private View view;

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session and background music follow the activity's visible lifetime; here the
		// music is only resumed, not started.
		MobclickAgent.onResume(this);
		BackgroundMusic.getInstance(App.getContext()).resumeBackgroundMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BackgroundMusic.getInstance(App.getContext()).pauseBackgroundMusic();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.e("onActivityResult : "+requestCode + " | "+resultCode);
		 // The result goes to the SSO handler registered for this request code, which completes a
		 // share login; codes without one are only logged.
		 UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null ) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
