/*
 * Decides where the app goes at startup and reports it to the Handler set through setHandler,
 * usually after a 2000 ms delay. If SSUtils.isGuide is set it sends message 1. Otherwise a stored
 * login is replayed with the saved account and password, and with no stored login it sends message
 * 3.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.bean.UserBean;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class SplashFragment extends Fragment {

	private Handler handler;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_splash, container, false);
		if (SSUtils.isGuide()) {
			getHandler().sendEmptyMessageDelayed(1, 2000);
		} else {
			if (SSUtils.isLogin()) {
				// 登录
				UserBean user = new UserBean();
				user.load(LocalUserInfo.getInstance().getAcc());
				LocalUserInfo.getInstance().setUser(user);
				UserRequest.login(LocalUserInfo.getInstance().getAcc(), LocalUserInfo.getInstance().getPwd(), loginListener);
				SSUtils.showUncancelableProgressDialog(getActivity(), "登录中...");
			} else {
				getHandler().sendEmptyMessageDelayed(3, 2000);
			}
		}
		return view;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	RequestListener loginListener = new RequestListener() {
		
		@Override
		public void requestSuccess(JSONObject json) {
			SSUtils.dismissDialog();
			L.e("loginListener :\u3000" + json.toString());
			if (TextUtils.isEmpty(json.optString("err"))) {
				UserBean user = new UserBean();
				user.parse(json.optJSONObject("user"));
				LocalUserInfo.getInstance().setRegist(false);
				LocalUserInfo.getInstance().getUser().save(json.optJSONObject("user").optString("acc"), json); // 保存登录信息
				LocalUserInfo.getInstance().setUser(user);
				getHandler().sendEmptyMessageDelayed(2, 2000);
			} else {
				// A rejected login clears the stored user info and falls back to message 3. A
				// network error also goes to message 3 but keeps the stored data.
				LocalUserInfo.getInstance().clean();
				getHandler().sendEmptyMessageDelayed(3, 2000);
				SSUtils.showToast(json.optString("err"));
			}
		}
		
		@Override
		public void requestError(VolleyError error) {
			getHandler().sendEmptyMessageDelayed(3, 2000);
			SSUtils.dismissDialog();
		}
	};
}
