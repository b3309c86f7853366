/*
 * Lets the user pick a new birth date on three cyclic wheels for year, month and day, and saves it
 * to the server. onCreateView reads the stored date string, and each setup method parses its slice
 * to position the matching wheel. Every wheel change runs onRefreshDayView to pull the day back
 * into range for the chosen month. The confirm button formats the wheels as a zero-padded date and
 * sends it with UserRequest.editBirthday; on success it writes the date to the local user and
 * posts message 18 through the handler that the host supplies with setHandler.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.adapter.DayArrayAdapter;
import com.velritor.shenshu.adapter.MonthArrayAdapter;
import com.velritor.shenshu.adapter.YearArrayAdapter;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class BirthdayEditFragment extends Fragment implements OnWheelChangedListener, View.OnClickListener{
	
	YearArrayAdapter yearAdapter;
	MonthArrayAdapter monthAdapter;
	DayArrayAdapter dayAdapter;
	AbstractWheel yearView, monthView, dayView;
	private View view;
	private Handler handler;
	/**
	 * Starts as the stored date and is overwritten on confirm; birthdayListener copies this value,
	 * not the wheels, into the user on success.
	 */
	private String birthday;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_birthday_edit, container, false);
		// Expected in the form yyyy-MM-dd, since the setup methods cut fixed offsets 0-4, 5-7 and
		// 8-10 from it; a shorter string makes substring throw.
		birthday = LocalUserInfo.getInstance().getUser().birthdt;
		initView();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_imageview:
			// Month and day are padded to two digits so the result keeps the stored format; for
			// example, year 1990, month 3 and day 7 become 1990-03-07.
			int year = yearAdapter.getYear(yearView.getCurrentItem());
			String month = "" + monthAdapter.getMonth(monthView.getCurrentItem());
			String day = "" + dayAdapter.getDay(dayView.getCurrentItem());
			if(month.length() == 1){
				month = "0" + month;
			}
			if(day.length() == 1){
				day = "0" + day;
			}
			birthday = year + "-" + month + "-" + day;
			SSUtils.showProgressDialog(getActivity(), "");
			UserRequest.editBirthday(birthday, birthdayListener);
			break;
		default:
			break;
		}
	}
	
	private RequestListener birthdayListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			if(TextUtils.isEmpty(json.optString("err"))){
				LocalUserInfo.getInstance().getUser().birthdt = birthday;
				// tell the host activity that the user info was edited
				getHandler().sendEmptyMessage(18);
			} else {
				SSUtils.showToast(json.optString("err"));
			}
			SSUtils.dismissDialog();
		}

		@Override
		public void requestError(VolleyError error) {
			SSUtils.dismissDialog();
		}
	};
	
	private void initView(){
		findViewById();
		setupYearView();
		setupMonthView();
		setupDayView();
		// Listeners are added last because onChanged reads all three adapters, which exist only
		// after the setup calls.
		addChangeListener();
	}
	
	private void setupYearView(){
		String yearStr = birthday.substring(0, 4);
		yearAdapter = new YearArrayAdapter(getActivity(), yearStr);
        yearView.setCyclic(true);
        yearView.setViewAdapter(yearAdapter);
        yearView.setCurrentItem(yearAdapter.getYearIndex());
	}
	
	private void setupMonthView(){
		// parseInt drops a leading zero, so a stored 03 reaches the adapter as 3.
		String monthStr = "" + Integer.parseInt(birthday.substring(5, 7));
		monthAdapter = new MonthArrayAdapter(getActivity(), monthStr);
        monthView.setCyclic(true);
        monthView.setViewAdapter(monthAdapter);
        monthView.setCurrentItem(monthAdapter.getMonthIndex());
	}
	
	private void setupDayView(){
		String dayStr = "" + Integer.parseInt(birthday.substring(8, 10));
		dayAdapter = new DayArrayAdapter(getActivity(), dayStr);
        dayView.setCyclic(true);
        dayView.setViewAdapter(dayAdapter);
        dayView.setCurrentItem(dayAdapter.getDayIndex());
	}
	
	private void addChangeListener(){
		yearView.addChangingListener(this);
        monthView.addChangingListener(this);
        dayView.addChangingListener(this);
	}
	
	private void findViewById(){
		yearView = (AbstractWheel) view.findViewById(R.id.year_view);
		monthView = (AbstractWheel) view.findViewById(R.id.month_view);
		dayView = (AbstractWheel) view.findViewById(R.id.day_view);
		((ImageView)view.findViewById(R.id.confirm_imageview)).setOnClickListener(this);
	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		onRefreshDayView();
	}
	
	// clamps the day wheel to the last valid day of the selected month
	private void onRefreshDayView(){
		int year = yearAdapter.getYear(yearView.getCurrentItem());
		int month = monthAdapter.getMonth(monthView.getCurrentItem());
		int day = dayAdapter.getDay(dayView.getCurrentItem());
		// The condition reduces to the Gregorian rule: 2000 is leap through the 400 test, 1900 is
		// not (divisible by 100 but not by 400), and 2024 is leap through the first clause. Only
		// February with a day of 29 or later is moved, to item 28 in leap years and item 27
		// otherwise.
		if ((year % 4 == 0 && year % 100 != 0)
				|| ((year % 4 != 0 || year % 100 == 0) && year % 400 == 0)) {
			if (month == 2 && day >= 29) {
				dayView.setCurrentItem(28);
			}
		} else {
			if (month == 2 && day >= 29) {
				dayView.setCurrentItem(27);
			}
		}
		// For 30-day months a day of 31 moves the wheel to item 29; February is handled above.
		if (month == 4 || month == 6 || month == 9 || month == 11) {
			if (day == 31) {
				dayView.setCurrentItem(29);
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
