/*
 * Shows the user's stored birth date, birth time and birth coordinates from LocalUserInfo. Taps on
 * the three rows are sent to the host's Handler as codes 19, 20 and 22, and fields with no stored
 * value keep their layout text.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.utils.L;

/**
 * 我的生辰
 */
public class MyBirthdayInfoFragment extends Fragment implements
		View.OnClickListener {

	private View view;
	private Handler handler;
	private TextView birthdayTimeTV, birthdayTV, birthdayLocationTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_birthday_info, container,
				false);
		initView();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birth_time_layout:
			getHandler().sendEmptyMessage(19);
			break;
		case R.id.birth_layout:
			getHandler().sendEmptyMessage(20);
			break;
		case R.id.birth_location_layout:
			getHandler().sendEmptyMessage(22);
			break;
		}
	}

	private void initView() {
		findViewById();
		setupBirthdayTV();
		setupBirthdayTimeTV();
		setupBirthdayLocationTV();
	}
	
	private void setupBirthdayTV(){
		if(!TextUtils.isEmpty(LocalUserInfo.getInstance().getUser().birthdt))
			birthdayTV.setText(LocalUserInfo.getInstance().getUser().birthdt);
	}
	
	private void setupBirthdayTimeTV(){
		String birthtm = LocalUserInfo.getInstance().getUser().birthtm;
		if(!TextUtils.isEmpty(birthtm)){
			// Keeps the first five characters, so "08:30:00" shows as "08:30". The stored value is
			// assumed to be at least that long.
			birthtm = birthtm.substring(0, 5);
			birthdayTimeTV.setText(birthtm);
		}
	}
	
	private void setupBirthdayLocationTV(){
		String lg = LocalUserInfo.getInstance().getUser().birthlg;
		String la = LocalUserInfo.getInstance().getUser().birthla;
		// Both coordinates must be present, or the label is left unchanged.
		if(!TextUtils.isEmpty(lg) && !TextUtils.isEmpty(la)){
			if(lg.indexOf(".") > -1){
				// Keeps at most two digits after the point and turns the point into a degree sign,
				// then adds a minute mark. "116.4074" cut at index 6 gives "116.40", shown as
				// 116°40'. "3.5" is shorter than the cut point, so it is kept whole as 3°5'. A
				// value with no point is shown unchanged.
				lg = lg.substring(0, lg.indexOf(".")+3 >= lg.length() ? lg.length() : lg.indexOf(".")+3).replace(".", "°");
				lg += "'";
			}
			L.e("length : "+(la.indexOf(".")+3)+"|"+la.length());
			if(la.indexOf(".") > -1){
				la = la.substring(0, la.indexOf(".")+3 >= la.length() ? la.length() : la.indexOf(".")+3).replace(".", "°");
				la += "'";
			}
			birthdayLocationTV.setText("东经"+lg+" 北纬"+la);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the location is re-read on resume, so coordinates changed while this fragment was
		// hidden appear on return. The date and time are set once, in onCreateView.
		setupBirthdayLocationTV();
	}
	
	private void findViewById() {
		birthdayTV = (TextView) view.findViewById(R.id.birthday_textview);
		birthdayTimeTV = (TextView) view.findViewById(R.id.birthday_time_textview);
		birthdayLocationTV = (TextView) view.findViewById(R.id.birthday_location_textview);
		((RelativeLayout)view.findViewById(R.id.birth_time_layout)).setOnClickListener(this);
		((RelativeLayout)view.findViewById(R.id.birth_layout)).setOnClickListener(this);
		((RelativeLayout)view.findViewById(R.id.birth_location_layout)).setOnClickListener(this);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
