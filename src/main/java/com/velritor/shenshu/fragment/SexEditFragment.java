/*
 * Lets the user pick a gender and saves it to the server. type starts from the stored user's
 * gender, and a tap on either option changes it and redraws the red mark. save() sends type with
 * UserRequest.editGender. Only a successful response copies it back into LocalUserInfo and sends
 * message 8 to the Handler set through setHandler.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class SexEditFragment extends Fragment implements View.OnClickListener {

	private View view;
	private TextView maleTV;
	private TextView femaleTV;
	private int type = 0; // 1-男 2-女
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = LocalUserInfo.getInstance().getUser().gender;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sex_edit, container, false);
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.male_textview:
			type = 1;
			setupSexTV();
			break;
		case R.id.female_textview:
			type = 2;
			setupSexTV();
			break;
		}
	}

	/**
	 * The response writes back whatever type holds when it arrives, so a tap made while the
	 * request is pending changes what is stored locally.
	 */
	private RequestListener genderListener = new RequestListener() {
		@Override
		public void requestSuccess(JSONObject json) {
			if (TextUtils.isEmpty(json.optString("err"))) {
				LocalUserInfo.getInstance().getUser().gender = type;
				getHandler().sendEmptyMessage(8);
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

	/**
	 * Shows the progress dialog that genderListener dismisses in both its success and error paths.
	 */
	public void save() {
		SSUtils.showProgressDialog(getActivity(), "");
		UserRequest.editGender(type, genderListener);
	}

	/**
	 * Marks the chosen option with the img_j_red_1 drawable on its right. Any type other than 1 or
	 * 2, such as the initial 0, leaves both options unmarked.
	 */
	private void setupSexTV() {
		if (type == 1) {
			maleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_j_red_1, 0);
			femaleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (type == 2) {
			maleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			femaleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_j_red_1, 0);
		} else {
			maleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			femaleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	private void initView() {
		findViewById();
		setupSexTV();
	}

	private void findViewById() {
		maleTV = (TextView) view.findViewById(R.id.male_textview);
		femaleTV = (TextView) view.findViewById(R.id.female_textview);
		maleTV.setOnClickListener(this);
		femaleTV.setOnClickListener(this);
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
