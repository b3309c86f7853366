/*
 * Runs the sign-up screen: it checks the form, sends a registration request and, once that
 * succeeds, logs in with the same nickname and password and stores the returned user in
 * LocalUserInfo. If the fragment gets a "vendorbean" argument, the nickname is prefilled from it
 * and, after login, a bind request links that vendor entry to the new account. The three
 * RequestListener fields run as a chain (registry, then login, then optionally bind) that shares
 * pwd, isBind and vendorbean. The chain reports its outcome to the Handler set through setHandler.
 */
package com.velritor.shenshu.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.bean.UserBean;
import com.velritor.shenshu.bean.VendorBean;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class RegistFragment extends Fragment implements View.OnClickListener {

	private TextView agreementTV;
	private EditText mailET;
	private EditText nicknameET;
	private EditText passwordET;
	private EditText confirmPasswordET;
	private View view;
	private Handler handler;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any arguments bundle switches the screen to bind mode. Without one, vendorbean stays an
		// empty VendorBean, so findViewById can read its name without a null check.
		isBind = false;
		vendorbean = new VendorBean();
		if(getArguments() != null){
			vendorbean = (VendorBean) getArguments().getSerializable("vendorbean");
			isBind = true ;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_regist, container, false);
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageview:
		case R.id.login_textview:
			getHandler().sendEmptyMessage(3);
			break;
		case R.id.regist_imageview:
			// isCheck shows its own toast when it fails, so the false case needs nothing more. On
			// success the progress dialog stays up until one of the listeners dismisses it.
			if (isCheck()) {
				SSUtils.showProgressDialog(getActivity(), "");
				pwd = SSUtils.SHA(getPassword());
				UserRequest.registry(getNickname(), pwd, getMail(), registryListener);
			}
			break;
		}
	}

	private void initView() {
		findViewById();
		setupAgreementTV();
	}

	private void setupAgreementTV() {
		// 清空
		agreementTV.setText("");
		// The text is built by appending: the first string plain, then the second as a span over
		// its whole length (0 to info.length()), coloured with text_red.
		agreementTV.append(getString(R.string.info_agreement_1));
		String info = getString(R.string.info_agreement_2);
		SpannableString sp = SSUtils.getSpanString(info, 0, info.length(), 0.0f, false, true, getResources().getColor(R.color.text_red), Color.TRANSPARENT);
		agreementTV.append(sp);
	}

	private void findViewById() {
		agreementTV = (TextView) view.findViewById(R.id.agreement_textview);
		mailET = (EditText) view.findViewById(R.id.mail_edittext);
		nicknameET = (EditText) view.findViewById(R.id.nickname_edittext);
		passwordET = (EditText) view.findViewById(R.id.password_edittext);
		confirmPasswordET = (EditText) view.findViewById(R.id.confirm_password_edittext);
		agreementTV.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.back_imageview)).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.regist_imageview)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.login_textview)).setOnClickListener(this);
		if(!TextUtils.isEmpty(vendorbean.name)){
			nicknameET.setText(vendorbean.name);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Checks mail, nickname, password, confirmation and then whether both passwords match, and
	 * toasts only the first problem. For example, an empty mail with an empty nickname reports
	 * just input_mail. Returns true only when msg stays empty.
	 */
	private boolean isCheck() {
		String msg = "";
		if (TextUtils.isEmpty(getMail())) {
			msg = getString(R.string.input_mail);
		} else if (TextUtils.isEmpty(getNickname())) {
			msg = getString(R.string.input_nickname);
		} else if (TextUtils.isEmpty(getPassword())) {
			msg = getString(R.string.input_password);
		} else if (TextUtils.isEmpty(getConfirmPassword())) {
			msg = getString(R.string.input_confirm_password);
		} else {
			if (!getPassword().equals(getConfirmPassword())) {
				msg = getString(R.string.worng_password_twice);
			}
		}
		if (!TextUtils.isEmpty(msg)) {
			SSUtils.showToast(msg);
		} else {
			return true;
		}
		return false;
	}

	private String getMail() {
		return mailET.getText().toString();
	}

	private String getNickname() {
		return nicknameET.getText().toString();
	}

	private String getPassword() {
		return passwordET.getText().toString();
	}

	private String getConfirmPassword() {
		return confirmPasswordET.getText().toString();
	}
	
	/**
	 * Password after SSUtils.SHA, set before the registry and login requests. loginListener later
	 * stores it in LocalUserInfo, so it must match what was sent to login.
	 */
	String pwd ;
	
	RequestListener registryListener = new RequestListener() {
		@Override
		public void requestSuccess(JSONObject json) {
			L.e("registryListener : " + json.toString());
			// An empty or missing "err" field means success. Any text in it is shown as a toast,
			// and the dialog is dismissed, which ends the chain.
			if (TextUtils.isEmpty(json.optString("err"))) {
				// 注册成功--》登录
				LocalUserInfo.getInstance().setRegist(true);
				// Logs in with the nickname as the account and the password recomputed from the
				// field. The progress dialog stays open across this second request.
				pwd = SSUtils.SHA(getPassword());
				UserRequest.login(getNickname(), pwd, loginListener);
			} else {
				SSUtils.showToast(json.optString("err"));
				SSUtils.dismissDialog();
			}
		}
		
		@Override
		public void requestError(VolleyError error) {
			L.e("requestError : " + error.toString());
			SSUtils.dismissDialog();
		}
	};
	
	UserRequest userRequest ;
	/**
	 * True only when onCreate found an arguments bundle; loginListener then sends a bind request
	 * instead of finishing.
	 */
	boolean isBind = false ;
	VendorBean vendorbean ;
	
	RequestListener loginListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			SSUtils.dismissDialog();
			if (TextUtils.isEmpty(json.optString("err"))) {
				UserBean user = new UserBean();
				user.parse(json.optJSONObject("user"));
				LocalUserInfo.getInstance().setAcc(getNickname());
				LocalUserInfo.getInstance().setPwd(pwd);
				// save is called on the user object held before this response, using the account
				// from the response. Only after that is it replaced by the freshly parsed user.
				LocalUserInfo.getInstance().getUser().save(json.optJSONObject("user").optString("acc"), json); // 保存登录信息
				LocalUserInfo.getInstance().setUser(user);
				// In bind mode the new user's id is sent with vendorbean's openid and vendor, and
				// message 2 is left to bindListener.
				if(isBind){
					UserRequest.bind(LocalUserInfo.getInstance().getUser().id, vendorbean.openid , vendorbean.vendor, bindListener);
				}else{
					getHandler().sendEmptyMessage(2);
				}
			} else {
				SSUtils.showToast(json.optString("err"));
			}
		}

		@Override
		public void requestError(VolleyError error) {
			SSUtils.dismissDialog();
		}

	};
	
	RequestListener bindListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			if(TextUtils.isEmpty(json.optString("err"))){
				// vendorbean is added to the current user's in-memory vendor list only after the
				// server accepts the bind.
				LocalUserInfo.getInstance().getUser().vendors.add(vendorbean);
				getHandler().sendEmptyMessage(2);
			}else{
				SSUtils.showToast(json.optString("err"));
				
			}
			SSUtils.dismissDialog();
		}

		@Override
		public void requestError(VolleyError error) {
			SSUtils.dismissDialog();
		}
	};
}
