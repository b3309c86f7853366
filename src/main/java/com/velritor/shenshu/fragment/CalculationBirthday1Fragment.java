package com.velritor.shenshu.fragment;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.adapter.Day1Adapter;
import com.velritor.shenshu.adapter.Day2Adapter;
import com.velritor.shenshu.adapter.Month1Adapter;
import com.velritor.shenshu.adapter.Month2Adapter;
import com.velritor.shenshu.adapter.Year1Adapter;
import com.velritor.shenshu.adapter.Year2Adapter;
import com.velritor.shenshu.adapter.Year3Adapter;
import com.velritor.shenshu.adapter.Year4Adapter;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

/**
 * Birthday input as a combination chest: eight digit wheels (yyyy MM dd) and a key. Turning the
 * key on a real calendar date opens the chest and sends message 24 with a CalculationBean of that
 * date. Before that the date is saved as a contact: edited under SSUtils.getEditId() in edit mode,
 * or added under a name asked for when the save toggle is on. Sends 1005 (chest guide) when shown
 * and 29 from its back control. The handler must be set before the view is created.
 */
public class CalculationBirthday1Fragment extends Fragment implements
		View.OnClickListener, OnWheelChangedListener {

	/**
	 * The date the wheels start on.
	 */
	private static final String DEFAULT_BIRTHDAY = "1990-01-01";

	private View view;
	private Handler handler;

	private AbstractWheel year1View, year2View, year3View, year4View;
	private AbstractWheel month1View, month2View, day1View, day2View;
	private Year1Adapter year1Adapter;
	private Year2Adapter year2Adapter;
	private Year3Adapter year3Adapter;
	private Year4Adapter year4Adapter;
	private Month1Adapter month1Adapter;
	private Month2Adapter month2Adapter;
	private Day1Adapter day1Adapter;
	private Day2Adapter day2Adapter;

	private ImageView chestTopIV, keyIV;
	private TextView saveTV;

	SoundPool soundPool;
	int soundLock, soundChestOpen, soundPassword;

	/**
	 * The date being opened; set when the key turns on a real date.
	 */
	private CalculationBean calculation;

	/**
	 * The what codes for chestHandler, which runs the key and lid animation steps.
	 */
	private final int CHEST_KEY_TURNED = 0;
	private final int CHEST_OPENED = 1;
	private final int CHEST_OPEN_TIME = 600;

	private Handler chestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHEST_KEY_TURNED:
				openChestTop();
				break;
			case CHEST_OPENED:
				save();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
		soundLock = soundPool.load(getActivity(), R.raw.sound_lock, 1);
		soundChestOpen = soundPool.load(getActivity(), R.raw.chest_open, 1);
		soundPassword = soundPool.load(getActivity(), R.raw.sound_password, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_calculation_birthday1, container, false);
		initView();
		// 宝箱引导
		getHandler().sendEmptyMessage(1005);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Steps still queued would open a result after the screen is gone.
		chestHandler.removeCallbacksAndMessages(null);
		soundPool.release();
		SSUtils.saveEdit(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageview:
			getHandler().sendEmptyMessage(29);
			break;
		case R.id.save_textview:
			SSUtils.setSave(!SSUtils.isSave());
			setupSaveTV();
			break;
		case R.id.key_imageview:
			turnKey();
			break;
		}
	}

	/**
	 * Each wheel step clicks like a combination lock.
	 */
	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		playSound(soundPassword);
	}

	/**
	 * A date that is not in the calendar only toasts. A real one turns the key; the lid opens when
	 * the key animation ends.
	 */
	private void turnKey() {
		int y1 = year1Adapter.getYear1(year1View.getCurrentItem());
		int y2 = year2Adapter.getYear2(year2View.getCurrentItem());
		int y3 = year3Adapter.getYear3(year3View.getCurrentItem());
		int y4 = year4Adapter.getYear4(year4View.getCurrentItem());
		int m1 = month1Adapter.getMonth1(month1View.getCurrentItem());
		int m2 = month2Adapter.getMonth2(month2View.getCurrentItem());
		int d1 = day1Adapter.getDay1(day1View.getCurrentItem());
		int d2 = day2Adapter.getDay2(day2View.getCurrentItem());
		int year = y1 * 1000 + y2 * 100 + y3 * 10 + y4;
		int month = m1 * 10 + m2;
		int day = d1 * 10 + d2;
		if (!isDate(year, month, day)) {
			SSUtils.showToast("请输入正确的日期");
			return;
		}
		// e.g. 1990-05-07: every field keeps its leading zero.
		String birthdt = "" + y1 + y2 + y3 + y4 + "-" + m1 + m2 + "-" + d1 + d2;
		L.e("birthdt : " + birthdt);
		calculation = new CalculationBean(birthdt);
		calculation.isAnim = true;

		playSound(soundLock);
		int keyTime = 0;
		AnimationDrawable keyAnimation = (AnimationDrawable) keyIV.getDrawable();
		for (int i = 0; i < keyAnimation.getNumberOfFrames(); i++) {
			keyTime += keyAnimation.getDuration(i);
		}
		// A one-shot animation only plays again after a stop.
		keyAnimation.stop();
		keyAnimation.start();
		chestHandler.sendEmptyMessageDelayed(CHEST_KEY_TURNED, keyTime);
	}

	/**
	 * Months 01 to 12, and days from 1 to the length of that month; February has 29 days only in
	 * a leap year.
	 */
	private boolean isDate(int year, int month, int day) {
		if (month < 1 || month > 12 || day < 1) {
			return false;
		}
		int days;
		switch (month) {
		case 2:
			days = SSUtils.isLeapYear(year) ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		default:
			days = 31;
			break;
		}
		return day <= days;
	}

	/**
	 * Lifts the lid by half its height; the date is saved once it is up.
	 */
	private void openChestTop() {
		playSound(soundChestOpen);
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -chestTopIV.getHeight() / 2f);
		anim.setDuration(CHEST_OPEN_TIME);
		anim.setFillAfter(true);
		chestTopIV.startAnimation(anim);
		chestHandler.sendEmptyMessageDelayed(CHEST_OPENED, CHEST_OPEN_TIME);
	}

	/**
	 * Edit mode saves over the contact being edited; otherwise the save toggle asks for a name
	 * first. With neither, the result shows at once.
	 */
	private void save() {
		if (SSUtils.isEdit()) {
			editContact();
		} else if (SSUtils.isSave()) {
			showSaveDialog();
		} else {
			showResult();
		}
	}

	private void editContact() {
		calculation.editId = SSUtils.getEditId();
		SSUtils.showProgressDialog(getActivity(), "");
		UserRequest.contactEdit(calculation, saveListener);
	}

	/**
	 * The reply to contactEdit or contactAdd: once saved, edit mode ends and the result shows.
	 */
	private RequestListener saveListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			L.e("save contact : " + json.toString());
			SSUtils.dismissDialog();
			if (TextUtils.isEmpty(json.optString("err"))) {
				// 保存完成，退出编辑模式
				SSUtils.saveEdit(false);
				showResult();
			} else {
				SSUtils.showToast(json.optString("err"));
			}
		}

		@Override
		public void requestError(VolleyError error) {
			SSUtils.dismissDialog();
			SSUtils.showToast("保存失败，请检查网络");
		}
	};

	/**
	 * Asks the contact's name. An empty name only toasts and keeps the dialog.
	 */
	private void showSaveDialog() {
		View saveView = View.inflate(getActivity(), R.layout.dialog_save, null);
		final EditText inputET = (EditText) saveView.findViewById(R.id.input_edittext);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("保存");
		builder.setView(saveView);
		// Set again after show, so an empty name does not close the dialog.
		builder.setPositiveButton("确认", null);
		final AlertDialog saveDialog = builder.create();
		saveDialog.show();
		saveDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String name = inputET.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							SSUtils.showToast("请输入名字");
							return;
						}
						saveDialog.dismiss();
						addContact(name);
					}
				});
	}

	private void addContact(String name) {
		calculation.name = name;
		SSUtils.showProgressDialog(getActivity(), "");
		UserRequest.contactAdd(calculation, saveListener);
	}

	/**
	 * Message 24 carries the date to the result page, animated.
	 */
	private void showResult() {
		Message msg = new Message();
		msg.what = 24;
		msg.obj = calculation;
		getHandler().sendMessage(msg);
	}

	private void playSound(int soundId) {
		if (SSUtils.isSound()) {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	private void initView() {
		findViewById();
		setupWheels();
		setupSaveTV();
	}

	/**
	 * Every wheel starts on its digit of DEFAULT_BIRTHDAY. The listeners are added after the start
	 * positions are set, so setting them up makes no sound.
	 */
	private void setupWheels() {
		String birthday = DEFAULT_BIRTHDAY;
		year1Adapter = new Year1Adapter(getActivity(), birthday.substring(0, 1));
		year2Adapter = new Year2Adapter(getActivity(), birthday.substring(1, 2));
		year3Adapter = new Year3Adapter(getActivity(), birthday.substring(2, 3));
		year4Adapter = new Year4Adapter(getActivity(), birthday.substring(3, 4));
		month1Adapter = new Month1Adapter(getActivity(), birthday.substring(5, 6));
		month2Adapter = new Month2Adapter(getActivity(), birthday.substring(6, 7));
		day1Adapter = new Day1Adapter(getActivity(), birthday.substring(8, 9));
		day2Adapter = new Day2Adapter(getActivity(), birthday.substring(9, 10));
		setupWheel(year1View, year1Adapter, year1Adapter.getYear1Index());
		setupWheel(year2View, year2Adapter, year2Adapter.getYear2Index());
		setupWheel(year3View, year3Adapter, year3Adapter.getYear3Index());
		setupWheel(year4View, year4Adapter, year4Adapter.getYear4Index());
		setupWheel(month1View, month1Adapter, month1Adapter.getMonth1Index());
		setupWheel(month2View, month2Adapter, month2Adapter.getMonth2Index());
		setupWheel(day1View, day1Adapter, day1Adapter.getDay1Index());
		setupWheel(day2View, day2Adapter, day2Adapter.getDay2Index());
	}

	private void setupWheel(AbstractWheel wheel, AbstractWheelTextAdapter adapter, int index) {
		wheel.setVisibleItems(3);
		wheel.setCyclic(true);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(index);
		wheel.addChangingListener(this);
	}

	/**
	 * Shows the save toggle's state; in edit mode the date is saved anyway, so the toggle hides.
	 */
	private void setupSaveTV() {
		if (SSUtils.isEdit()) {
			saveTV.setVisibility(View.GONE);
			return;
		}
		saveTV.setVisibility(View.VISIBLE);
		if (SSUtils.isSave()) {
			saveTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_on, 0);
		} else {
			saveTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_off, 0);
		}
	}

	private void findViewById() {
		year1View = (AbstractWheel) view.findViewById(R.id.year_1_view);
		year2View = (AbstractWheel) view.findViewById(R.id.year_2_view);
		year3View = (AbstractWheel) view.findViewById(R.id.year_3_view);
		year4View = (AbstractWheel) view.findViewById(R.id.year_4_view);
		month1View = (AbstractWheel) view.findViewById(R.id.month_1_view);
		month2View = (AbstractWheel) view.findViewById(R.id.month_2_view);
		day1View = (AbstractWheel) view.findViewById(R.id.day_1_view);
		day2View = (AbstractWheel) view.findViewById(R.id.day_2_view);
		chestTopIV = (ImageView) view.findViewById(R.id.chest_top_imageview);
		keyIV = (ImageView) view.findViewById(R.id.key_imageview);
		saveTV = (TextView) view.findViewById(R.id.save_textview);
		keyIV.setOnClickListener(this);
		saveTV.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.back_imageview)).setOnClickListener(this);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
