/*
 * Asks the server to reset the password for an email address typed by the user. The reset image
 * runs isCheck, which only rejects an empty field, then shows a progress dialog and sends
 * UserRequest.forgotpwd. The response listener closes the dialog and shows either a success
 * message or the server's "err" text. The back image sends message 3 to the Handler set through
 * setHandler.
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
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class ForgetPasswordFragment extends Fragment implements OnClickListener {
	private Handler handler;
	private EditText mailET;
	private View view;
	/**
	 * Closes the dialog first in both callbacks, so it never stays open after a reply or a
	 * failure.
	 */
	private RequestListener forgotpwdListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			SSUtils.dismissDialog();
			// Empty or absent "err" text means the request was accepted.
			if (TextUtils.isEmpty(json.optString("err"))) {
				SSUtils.showToast(getString(R.string.info_forget_password_success));
			} else {
				SSUtils.showToast(json.optString("err"));
			}
		}

		@Override
		public void requestError(VolleyError error) {
			SSUtils.dismissDialog();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_forget_password, container, false);
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_imageview:
			// Needs setHandler to have been called, or this throws.
			getHandler().sendEmptyMessage(3);
			break;
		case R.id.reset_password_imageview:
			if (isCheck()) {
				SSUtils.showProgressDialog(getActivity(), "");
				// The typed text is sent as is, without trimming or checking its format.
				UserRequest.forgotpwd(getMail(), forgotpwdListener);
			}
			break;
		}
	}

	private void initView() {
		mailET = (EditText) view.findViewById(R.id.mail_edittext);
		((ImageView) view.findViewById(R.id.title_imageview)).setImageResource(R.drawable.img_title_forget_password);
		((ImageView) view.findViewById(R.id.topbar_left_imageview)).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.reset_password_imageview)).setOnClickListener(this);
	}

	private boolean isCheck() {
		// Only emptiness is checked; spaces alone pass.
		if (TextUtils.isEmpty(getMail())) {
			SSUtils.showToast(getString(R.string.input_mail));
			return false;
		}
		return true;
	}

	private String getMail() {
		return mailET.getText().toString();
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
