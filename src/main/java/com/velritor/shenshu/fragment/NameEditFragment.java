/*
 * Lets the user edit the nickname: the field starts with the stored account name, and the host
 * calls save to send it with UserRequest.editName. On acceptance, the new name goes into
 * LocalUserInfo and the host gets code 8. The Handler must be set with setHandler beforehand.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

/**
 * 姓名编辑
 */
public class NameEditFragment extends Fragment {

	private View view;
	private EditText nameET;
	private Handler handler;
	/** The name of the edit request under way; stored locally once the server accepts it. */
	private String sentName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_name_edit, container, false);
		initView();
		return view;
	}
	
	public void save(){
		// An empty field is refused with a toast and no request is sent. A field of only spaces is
		// not empty, so it is sent.
		if(TextUtils.isEmpty(getName())){
			SSUtils.showToast(getString(R.string.input_nickname));
		}
		else{
			SSUtils.showProgressDialog(getActivity(), "");
			// Read once and kept, so the listener stores this value even if the field is edited
			// while the request is pending.
			sentName = getName();
			UserRequest.editName(sentName, editNameListener);
		}
	}

	private void initView() {
		findViewById();
		setupNameET();
	}

	private void setupNameET() {
		// Pre-filled with the stored account name, which this screen treats as the nickname.
		nameET.setText(LocalUserInfo.getInstance().getUser().acc);
	}

	private void findViewById() {
		nameET = (EditText) view.findViewById(R.id.name_edittext);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	private String getName(){
		return nameET.getText().toString();
	}
	
	RequestListener editNameListener = new RequestListener() {
		@Override
		public void requestSuccess(JSONObject response) {
			L.e(response.toString());
			// Stores the name that was sent, not what the field holds now, and only once the
			// server has accepted it; an "err" reply is shown and changes nothing.
			if (TextUtils.isEmpty(response.optString("err"))) {
				LocalUserInfo.getInstance().getUser().acc = sentName;
				LocalUserInfo.getInstance().setAcc(sentName);
				getHandler().sendEmptyMessage(8);
			} else {
				SSUtils.showToast(response.optString("err"));
			}
			// Dismissed after either branch, so the progress dialog from save closes on success
			// and on an "err" reply alike.
			SSUtils.dismissDialog();
		}
		
		@Override
		public void requestError(VolleyError error) {
			// A network failure closes the dialog without a message, and the stored name is
			// unchanged.
			SSUtils.dismissDialog();
		}
	};
}
