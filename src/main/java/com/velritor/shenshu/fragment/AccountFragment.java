/*
 * Shows whether the current user has Sina Weibo and Douban accounts linked, and lets them link,
 * unlink, change password or log out. A click on a vendor row sets the shared type and vendor
 * fields. bindOrUnbindClick then checks the user's in-memory vendor list from LocalUserInfo to
 * pick a path. Binding runs the Umeng OAuth flow, fetches the platform uid and posts it with
 * UserRequest.bind; unbinding confirms in a dialog and posts UserRequest.unbind. Each request
 * listener checks the JSON "err" field, updates the local vendor list on success, redraws the
 * labels and dismisses the progress dialog.
 */
package com.velritor.shenshu.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.bean.VendorBean;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import java.util.Map;

import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener{

	/**
	 * Root of the inflated layout; findViewById reads from it, so it is set in onCreateView before
	 * initView runs.
	 */
	private View view;
	private Handler handler;
	private TextView weiboInfoTV, doubanInfoTV;
	/**
	 * Created afresh on each bindClick; the auth listener's nested getPlatformInfo call uses this
	 * same instance.
	 */
	UMSocialService mController;
	/**
	 * type and vendor are shared between the click handlers and the asynchronous listeners, which
	 * read their values when each callback arrives, not when the request was sent.
	 */
	private SHARE_MEDIA type;
	private String vendor;
	/**
	 * Holds the platform uid from the last successful getPlatformInfo; bindListener stores it as
	 * the new VendorBean's openid.
	 */
	private String operid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment here because it needs the activity; unBindClick resets its
		// message and both buttons on every use, so the same builder can be shown repeatedly.
		unbindBuilder = new AlertDialog.Builder(getActivity());
	}

	AlertDialog.Builder unbindBuilder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_account, container, false);
		initView();
		return view;
	}
	
	/**
	 * First step of binding: after OAuth, a non-empty uid in the result bundle counts as success,
	 * and the profile for the platform in type is then fetched.
	 */
	SocializeListeners.UMAuthListener umAuthListener = new SocializeListeners.UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) { }

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) { }

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			if(value != null && !TextUtils.isEmpty(value.getString("uid"))){
				mController.getPlatformInfo(getActivity(), type, new SocializeListeners.UMDataListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if(status == 200 && info != null){
							// vendor is derived again from type, so the bind request carries
							// "sina" or "douban" to match the platform that was actually
							// authorized.
							if(type == SHARE_MEDIA.DOUBAN){
								vendor = "douban";
							} else if(type == SHARE_MEDIA.SINA){
								vendor = "sina";
							}
							// The platform's uid becomes operid, the id sent to the server and
							// later stored locally.
							operid = info.get("uid").toString();
							SSUtils.showProgressDialog(getActivity(), "");
							UserRequest.bind(LocalUserInfo.getInstance().getUser().id
									, operid
									, vendor, bindListener);
						} else {
							SSUtils.showToast("发生错误：" + status);
						}
						
					}
				});
			} else {
				Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) { }
	};
	
	/**
	 * On success the new binding is appended to the in-memory list instead of being reloaded, so
	 * the label flips to bound and the next click on that row takes the unbind path. A non-empty
	 * "err" is shown as a toast, and the progress dialog is dismissed in every branch, network
	 * errors included.
	 */
	RequestListener bindListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			if(TextUtils.isEmpty(json.optString("err"))){
				VendorBean vendor = new VendorBean();
				vendor.userid = LocalUserInfo.getInstance().getUser().id;
				vendor.openid = operid;
				vendor.vendor = AccountFragment.this.vendor;
				LocalUserInfo.getInstance().getUser().vendors.add(vendor);
				setupBindInfoTV();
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
	 * Removes only the first entry whose key matches vendor and then stops, so if the list held
	 * duplicates, the others would remain.
	 */
	RequestListener unbindListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			if(TextUtils.isEmpty(json.optString("err"))){
				for(int i = 0; i < LocalUserInfo.getInstance().getUser().vendors.size(); i ++){
					if(vendor.equals(LocalUserInfo.getInstance().getUser().vendors.get(i).vendor)){
						LocalUserInfo.getInstance().getUser().vendors.remove(i);
						break;
					}
				}
				setupBindInfoTV();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_info_textview:
			// Set type and vendor before bindOrUnbindClick. bindClick reads type, while unBindClick and
			// the listeners read vendor. The keys "sina" and "douban" must match the
			// VendorBean.vendor values used elsewhere here.
			type = SHARE_MEDIA.SINA;
			vendor = "sina";
			bindOrUnbindClick();
			break;
		case R.id.douban_info_textview:
			type = SHARE_MEDIA.DOUBAN;
			vendor = "douban";
			bindOrUnbindClick();
			break;
		case R.id.change_password_textview:
			// ask the host activity to open the change-password page
			getHandler().sendEmptyMessage(23);
			break;
		case R.id.logout_textview:
			android.app.AlertDialog.Builder bulider = new android.app.AlertDialog.Builder(getActivity());
			bulider.setMessage("是否退出？");
			// The confirm label sits on the negative button and the cancel label on the positive
			// one; only the negative button starts the logout request.
			bulider.setNegativeButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SSUtils.showProgressDialog(getActivity(), "");
					UserRequest.logout(logoutListener);
				}
			});
			bulider.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			bulider.create();
			bulider.show();
			break;
		default:
			break;
		}
	}

	/**
	 * On a clean response the stored user is cleared and the host activity finished; a server
	 * error leaves the user logged in and shows the message.
	 */
	RequestListener logoutListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			L.e("json : " + json.toString());
			if(TextUtils.isEmpty(json.optString("err"))){
				LocalUserInfo.getInstance().clean();
				getActivity().finish();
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
	 * A null vendor list counts as nothing bound. Otherwise a linear scan compares each stored key
	 * with vendor; for example, with entries [sina], a Douban click finds no match and calls
	 * bindClick, while a Weibo click matches and opens the unbind dialog.
	 */
	private void bindOrUnbindClick(){
		if(LocalUserInfo.getInstance().getUser().vendors != null){
			boolean isBound = false;
			for(int i = 0; i < LocalUserInfo.getInstance().getUser().vendors.size(); i ++){
				String vendorStr = LocalUserInfo.getInstance().getUser().vendors.get(i).vendor;
				L.e("-----> : vendorStr = " + vendorStr + " | vendor = " + vendor);
				if(vendorStr.equals(vendor)){
					isBound = true;
					break;
				}
			}
			L.e("-----> : isBound = " + isBound + " | vendor = " + vendor);
			if(isBound){
				unBindClick();
			} else {
				bindClick();
			}
		} else {
			bindClick();
		}
	}
	
	private void bindClick(){
		// Uses the current type, so onClick must have set it first; the result arrives in
		// umAuthListener.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.doOauthVerify(getActivity(), type, umAuthListener);
	}
	
	private void unBindClick(){
		String vendorStr;
		// Only the Douban key is swapped for a display name; any other key, such as sina, appears
		// in the prompt as is.
		if(vendor.equals("douban")){
			vendorStr = "豆瓣";
		} else {
			vendorStr = vendor;
		}
		unbindBuilder.setMessage("是否解除绑定" + vendorStr + "？");
		unbindBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Looks up the stored openid for this vendor. With no break, the last matching
				// entry wins, and an empty string is sent if none matches.
				String openid = "";
				for(int i = 0; i < LocalUserInfo.getInstance().getUser().vendors.size(); i ++){
					if(vendor.equals(LocalUserInfo.getInstance().getUser().vendors.get(i).vendor)){
						openid = LocalUserInfo.getInstance().getUser().vendors.get(i).openid;
					}
				}
				SSUtils.showProgressDialog(getActivity(), "");
				UserRequest.unbind(LocalUserInfo.getInstance().getUser().id
						, openid
						, vendor
						, unbindListener);
			}
		});
		unbindBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		unbindBuilder.show();
	}

	private void initView(){
		findViewById();
		setupBindInfoTV();
	}
	
	/**
	 * Both labels are reset to not bound first, so after an unbind the removed vendor's label
	 * clears; entries with keys other than sina or douban change nothing.
	 */
	private void setupBindInfoTV(){
		weiboInfoTV.setText("未绑定");
		doubanInfoTV.setText("未绑定");
		if(LocalUserInfo.getInstance().getUser().vendors != null){
			for(int i = 0; i < LocalUserInfo.getInstance().getUser().vendors.size(); i ++){
				String vendor = LocalUserInfo.getInstance().getUser().vendors.get(i).vendor;
				if(vendor.equals("sina")){
					weiboInfoTV.setText("已绑定");
				} else if(vendor.equals("douban")){
					doubanInfoTV.setText("已绑定");
				}
			}
		}
	}

	/**
	 * Registers this fragment as the click listener for all four rows, which onClick tells apart
	 * by view id.
	 */
	private void findViewById(){
		weiboInfoTV = (TextView) view.findViewById(R.id.weibo_info_textview);
		doubanInfoTV = (TextView) view.findViewById(R.id.douban_info_textview);
		weiboInfoTV.setOnClickListener(this);
		doubanInfoTV.setOnClickListener(this);
		((TextView)view.findViewById(R.id.change_password_textview)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.logout_textview)).setOnClickListener(this);
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
