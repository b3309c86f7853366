/*
 * Changes the signed-in user's password through a form with old, new and confirm fields. check
 * validates the fields locally, then onClick hashes both passwords with SSUtils.SHA and sends them
 * through UserRequest.changepwd. When the response has no "err" text, the hashed new password is
 * stored in LocalUserInfo and message 14 goes to the Handler set through setHandler. A progress
 * dialog shown before the request is dismissed in both the success and error callbacks.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

/**
 * @description 更改密码Fragment
 * 
 */
public class ChangePasswordFragment extends Fragment implements OnClickListener {
	private Handler handler;
	private View view;
	private EditText oldPwdET, newPwdET, confirmPwdET;
	private String newPwd;
	/**
	 * An empty or absent "err" field in the response means the change succeeded; otherwise its
	 * text is shown as a toast.
	 */
	RequestListener changepwdListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			if (TextUtils.isEmpty(json.optString("err"))) {
				// The stored hash is taken from the new-password field as it reads when the
				// response arrives.
				LocalUserInfo.getInstance().setPwd(SSUtils.SHA(getNewPwd()));
				getHandler().sendEmptyMessage(14);
				SSUtils.showToast("修改成功");
			} else {
				SSUtils.showToast(json.optString("err"));
			}
			// Runs after either branch, so the dialog closes whether or not the server reported an
			// error.
			SSUtils.dismissDialog();
		}

		@Override
		public void requestError(VolleyError error) {
			// A network failure closes the dialog without telling the user anything.
			SSUtils.dismissDialog();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_change_password, container, false);
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_imageview:
			if (check()) {
				SSUtils.showProgressDialog(getActivity(), "");
				// Only SHA hashes of the passwords are sent, never the typed text.
				newPwd = SSUtils.SHA(getNewPwd());
				UserRequest.changepwd(SSUtils.SHA(getOldPwd()), newPwd, changepwdListener);
			}
			break;
		}
	}

	private boolean check() {
		// Stays empty only if every check passes; the checks run in order and only the first
		// failure becomes the toast.
		String msg = "";
		if (TextUtils.isEmpty(getOldPwd()))
			msg = getString(R.string.input_old_password);
		else if (TextUtils.isEmpty(getNewPwd()))
			msg = getString(R.string.input_new_password);
		else if (TextUtils.isEmpty(getConfirmPwd()))
			msg = getString(R.string.input_confirm_password);
		else if (getOldPwd().equals(getNewPwd()))
			msg = getString(R.string.worng_password_old_and_new);
		else if (!getNewPwd().equals(getConfirmPwd()))
			msg = getString(R.string.worng_password_twice);
		if (!TextUtils.isEmpty(msg)) {
			SSUtils.showToast(msg);
			return false;
		}
		return true;
	}

	private void initView() {
		findViewById();
	}

	private void findViewById() {
		oldPwdET = (EditText) view.findViewById(R.id.old_password_edittext);
		newPwdET = (EditText) view.findViewById(R.id.new_password_edittext);
		confirmPwdET = (EditText) view.findViewById(R.id.confirm_password_edittext);

		// Fields are cleared each time the view is built, so no earlier input is shown.
		oldPwdET.setText("");
		newPwdET.setText("");
		confirmPwdET.setText("");

		((ImageView) view.findViewById(R.id.confirm_imageview)).setOnClickListener(this);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private String getOldPwd() {
		return oldPwdET.getText().toString();
	}

	private String getNewPwd() {
		return newPwdET.getText().toString();
	}

	private String getConfirmPwd() {
		return confirmPwdET.getText().toString();
	}
}
