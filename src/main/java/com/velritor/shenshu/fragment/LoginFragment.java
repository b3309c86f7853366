/*
 * Shows the login screen: an account and password login plus Douban or Sina login through the
 * Umeng social SDK, with every outcome passed to the host as a message code on the Handler given
 * to setHandler, which must be set before any click. The password login hashes the typed password
 * with SSUtils.SHA, sends it with UserRequest.login, and on success stores account, hash and user
 * in LocalUserInfo. A third-party login runs doOauthVerify, then getPlatformInfo, then
 * UserRequest.login3. The type and bean fields carry state from one of these callbacks to the
 * next.
 */
package com.velritor.shenshu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.bean.UserBean;
import com.velritor.shenshu.bean.VendorBean;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;
import com.velritor.shenshu.widget.MyTV;

import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
	
	private View view;
	private EditText nameET, passwordET;
	private Handler handler;
	/**
	 * Set true just before UserRequest.login3 and reset in onCreateView; login3Listener hands an
	 * unknown account to the host only when this is true.
	 */
	private boolean isLogin3 = false;
	UMSocialService mController;
	/**
	 * Holds the hashed password sent with the login request, so loginListener can store exactly
	 * what the server accepted.
	 */
	private String pwd;
	/**
	 * Chosen by the Douban or Sina button before the OAuth flow; the later callbacks read it to
	 * pick the platform and the vendor string.
	 */
	private SHARE_MEDIA type;
	/**
	 * Built from the platform profile before login3 is sent, then passed as the obj of message 4
	 * when the server reports no such account.
	 */
	VendorBean bean;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_login, container, false);
		// Cleared for each new view, so a flag left over from an earlier third-party attempt does
		// not carry over.
		isLogin3 = false;
		initView();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_imageview:
			if(isCheck()){
				SSUtils.showProgressDialog(getActivity(), "登录中...");
				// The request and the stored password both use this hash, never the plain text.
				pwd = SSUtils.SHA(getPassword());
				UserRequest.login(getAcc(), pwd, loginListener);
			}
			break;
		case R.id.regist_textview:
			// Sends the same message code 4 that login3Listener uses for an unknown third-party
			// account, but with no VendorBean attached.
			getHandler().sendEmptyMessage(4);
			break;
		case R.id.forget_password_textview:
			getHandler().sendEmptyMessage(5);
			break;
		case R.id.douban_login:
			type = SHARE_MEDIA.DOUBAN;
			login3Click();
			break;
		case R.id.sina_login:
			type = SHARE_MEDIA.SINA;
			login3Click();
			break;
		case R.id.skip_textview:
			// Skip sends code 2, the same message a successful login sends.
			getHandler().sendEmptyMessage(2);
			break;
		}
	}
	
	private void initView(){
		nameET = (EditText) view.findViewById(R.id.user_name_edittext);
		passwordET = (EditText) view.findViewById(R.id.password_edittext);
		((ImageView)view.findViewById(R.id.title_imageview)).setImageResource(R.drawable.img_title_login);
		((ImageView)view.findViewById(R.id.sina_login)).setOnClickListener(this);
		((ImageView)view.findViewById(R.id.douban_login)).setOnClickListener(this);
		((ImageView)view.findViewById(R.id.login_imageview)).setOnClickListener(this);
		((MyTV)view.findViewById(R.id.regist_textview)).setOnClickListener(this);
		((MyTV)view.findViewById(R.id.forget_password_textview)).setOnClickListener(this);
		((MyTV)view.findViewById(R.id.skip_textview)).setOnClickListener(this);
	}
	
	/**
	 * Checks the account before the password, so only the first missing field is toasted. An empty
	 * account and empty password yields only the input_mail message.
	 */
	private boolean isCheck(){
		String msg = "";
		if(TextUtils.isEmpty(getAcc())){
			msg = getString(R.string.input_mail);
		}else if(TextUtils.isEmpty(getPassword())){
			msg = getString(R.string.input_password);
		}
        
        if(!TextUtils.isEmpty(msg)){
        	SSUtils.showToast(msg);
        	return false;
        }
		
		return true;
	}
	
	private String getAcc(){
		return nameET.getText().toString();
	}
	
	private String getPassword(){
		return passwordET.getText().toString();
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	private void login3Click(){
		initLongin3();
	}
	
	private void initLongin3(){
		// The service is created here on each third-party click, and onActivityResult relies on
		// this assignment having happened.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.doOauthVerify(getActivity(), type, umAuthListener);
	}
	
	//第三方登录
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){
		    super.onActivityResult(requestCode, resultCode, data);
		    /**使用SSO授权必须添加如下代码 */
		    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		    if(ssoHandler != null){
		       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		    }
		}
		
		SocializeListeners.UMAuthListener umAuthListener = new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A successful authorization is recognised only by a non-empty "uid" in the
				// returned bundle. A null bundle or missing uid counts as failure.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					Toast.makeText(getActivity(), "授权成功.", Toast.LENGTH_SHORT).show();
					
					mController.getPlatformInfo(getActivity(), type, new SocializeListeners.UMDataListener() {
		                @Override
		                public void onStart() {
		                    Toast.makeText(getActivity(), "获取平台数据开始...", Toast.LENGTH_SHORT).show();
		                }
		                
		                @Override
		                public void onComplete(int status, Map<String, Object> info) {
		                	L.e("login3 : "+status+" | "+info);
		                    // Only status 200 with a non-null map proceeds. Any other status is
		                    // toasted with its number.
		                    if(status == 200 && info != null){
		                    	String vendor = "";
		                    	// The vendor string sent to the server comes from the chosen
		                    	// platform. Any other type leaves it empty.
		                    	if(type == SHARE_MEDIA.DOUBAN)
		                    		vendor = "douban";
		                    	else if(type == SHARE_MEDIA.SINA)
		                    		vendor = "sina";
		                    	bean = new VendorBean();
		                    	// The user id is taken from the user already held in
		                    	// LocalUserInfo, not from the platform data.
		                    	bean.userid = LocalUserInfo.getInstance().getUser().id;
		                    	// The platform's "uid" becomes both the bean's openid and the id
		                    	// sent to login3, and "screen_name" becomes the name.
		                    	bean.openid = info.get("uid").toString();
		                    	bean.vendor = vendor;
		                    	bean.name = info.get("screen_name").toString();
		                    	SSUtils.showProgressDialog(getActivity(), "");
		                    	isLogin3 = true;
		                    	UserRequest.login3(info.get("uid").toString(), vendor, login3Listener);
		                    }
		                    else{
		                    	SSUtils.showToast("发生错误："+status);
		                    }
		                }
					});
				}
				else{
					Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		};
		
		@Override
		public void onPause() {
			super.onPause();
			// Returns early when there is no activity, no focused view or no window token, since
			// hiding the keyboard needs a focused window's token.
			if(getActivity() == null || getActivity().getCurrentFocus() == null || getActivity().getCurrentFocus().getWindowToken() == null)
				return;
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		RequestListener loginListener = new RequestListener() {
			@Override
			public void requestSuccess(JSONObject response) {
				// The dialog is dismissed before the response is checked, so it closes on both
				// success and error replies.
				SSUtils.dismissDialog();
				L.e("login requestSuccess : "+response);
				// An empty or absent "err" field marks success. Otherwise the server's message is
				// toasted and nothing is stored.
				if(TextUtils.isEmpty(response.optString("err"))){
					UserBean user = new UserBean();
					user.parse(response.optJSONObject("user"));
					LocalUserInfo.getInstance().setAcc(getAcc());
					LocalUserInfo.getInstance().setPwd(pwd);
					// save runs on the user object held before setUser replaces it, and is given
					// the account from the response's "user" object.
					LocalUserInfo.getInstance().getUser().save(response.optJSONObject("user").optString("acc"), response);
					LocalUserInfo.getInstance().setUser(user);
					getHandler().sendEmptyMessage(2);
				}
				else{
					SSUtils.showToast(response.optString("err"));
				}
			}
			
			@Override
			public void requestError(VolleyError error) {
				// A network error only logs and closes the dialog, with no message to the user.
				L.e("login requestError : "+error.toString());
				SSUtils.dismissDialog();
			}
		};
		
		RequestListener login3Listener = new RequestListener() {
			@Override
			public void requestSuccess(JSONObject response) {
				SSUtils.dismissDialog();
				L.e("login3Listener : "+response.toString());
				if(TextUtils.isEmpty(response.optString("err"))){
					UserBean user = new UserBean();
					user.parse(response.optJSONObject("user"));
					// Unlike the password login, the account comes from the server's reply and no
					// password is stored.
					LocalUserInfo.getInstance().setAcc(response.optJSONObject("user").optString("acc"));
					LocalUserInfo.getInstance().getUser().save(response.optJSONObject("user").optString("acc"), response);
					LocalUserInfo.getInstance().setUser(user);
					getHandler().sendEmptyMessage(2);
				}
				else{
					// Only the exact "账号不存在" (account does not exist) error, reached through the
					// third-party flow, goes to the host as message 4 with the platform profile.
					// Every other error is toasted.
					if(response.optString("err").equals("账号不存在") && isLogin3){
						Message msg = new Message();
						msg.what = 4;
						msg.obj = bean;
						getHandler().sendMessage(msg);
					}
					else{
						SSUtils.showToast(response.optString("err"));
					}
				}
			}
			
			@Override
			public void requestError(VolleyError error) {
				L.e("login3Listener error : "+error.toString());
				SSUtils.dismissDialog();
			}
		};
	
}
