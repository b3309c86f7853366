/*
 * Shows the profile screen: avatar, nickname, constellation and gender from LocalUserInfo's
 * current user, and a menu whose clicks go to the host as message codes on the Handler set with
 * setHandler. Paid entries go straight to the host when the user has paid. Otherwise a chain of
 * calls runs: ShopRequest.consumptionList, then ShopRequest.createOrder for the listed commodity,
 * then a PayDialog whose success callback carries on the same path. The type field and the result
 * field carry state across these steps.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.callback.PayCallback;
import com.velritor.shenshu.dialog.PayDialog;
import com.velritor.shenshu.request.ShopRequest;
import com.velritor.shenshu.result.ConsumpionListResult;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.ImageCacheManager;
import com.velritor.shenshu.volleymanager.RequestListener;
import com.velritor.shenshu.widget.CircleImageView;

import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Handler handler;
	private CircleImageView headIV;
	private TextView nameTV;
	/**
	 * Set to 26 or 27 by the paid entries before a purchase starts, and read by the pay callback
	 * to decide where to continue. If it is neither, as before any such click, a successful
	 * payment sends nothing.
	 */
	private int type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mine, container, false);
		initView();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_shenshu_textview:
			type = 27;
			// Users who have paid go on at once. If isRegist is true the host gets code 16;
			// otherwise the stored birth date goes out as a CalculationBean with animation off,
			// under code 27.
			if(LocalUserInfo.getInstance().getUser().isPay()){
				if(LocalUserInfo.getInstance().isRegist())
					getHandler().sendEmptyMessage(16);
				else{
					CalculationBean bean = new CalculationBean(LocalUserInfo.getInstance().getUser().birthdt);
					bean.isAnim = false;
					Message msg = new Message();
					msg.what = 27;
					msg.obj = bean;
					getHandler().sendMessage(msg);
				}
			}
			else{
				// Unpaid users start the purchase chain instead. consumpionListListener continues
				// it.
				ShopRequest.consumptionList(consumpionListListener);
			}
			break;
		case R.id.save_shenshu_textview:
			type = 26;
			if(LocalUserInfo.getInstance().getUser().isPay())
				getHandler().sendEmptyMessage(26);
			else{
				ShopRequest.consumptionList(consumpionListListener);
			}
			break;
		case R.id.system_setup_textview:
			getHandler().sendEmptyMessage(10);
			break;
		case R.id.acc_and_pwd_textview:
			getHandler().sendEmptyMessage(14);
			break;
		case R.id.unlock_all_textview:
			if(LocalUserInfo.getInstance().getUser().isPay())
            	SSUtils.showToast("已解锁全部功能");
            else
            	ShopRequest.consumptionList(consumpionListListener);
			break;
		case R.id.user_layout:
			getHandler().sendEmptyMessage(8);
			break;
		}
	}
	
	private void initView(){
		// Must run first, because the setup methods below use headIV and nameTV, which this
		// assigns.
		findViewById();
		setupHeadIV();
		setupNameTV();
		setupConTV();
		setupSexTV();
		((TextView)view.findViewById(R.id.unlock_all_textview)).setText(LocalUserInfo.getInstance().getUser().isPay() ? "已解锁全部功能" : "解锁全部功能");
	}
	
	private void setupHeadIV(){
		if(!TextUtils.isEmpty(LocalUserInfo.getInstance().getUser().photo)){
			// The stored photo value is a path appended to the server base address, and it is
			// loaded only when non-empty.
			String url = "https://api.app-server.example" + LocalUserInfo.getInstance().getUser().photo;
			// The tag records which URL the view expects, so a reply for a different URL is not
			// drawn into it.
			headIV.setTag(url);
			ImageCacheManager.loadImage(url, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response,boolean isImmediate) {
					// Volley's ImageLoader can answer first with a null bitmap while the download
					// runs. That case is skipped, and the image is set only once a bitmap for the
					// tagged URL arrives.
					if(response.getBitmap() != null && headIV.getTag().equals(response.getRequestUrl()))
						headIV.setImageBitmap(response.getBitmap());
				}
			});
		}
	}
	
	private void setupNameTV(){
		nameTV.setText("昵称："+LocalUserInfo.getInstance().getUser().acc);
	}
	
	private void setupConTV(){
		String con = LocalUserInfo.getInstance().getUser().con;
		// The 座 suffix is added only when a value exists. For null or empty, the label shows
		// nothing after the colon.
		if(!TextUtils.isEmpty(con))
			con += "座";
		else
			con = "";
		((TextView)view.findViewById(R.id.con_textview)).setText("星座："+con);
	}
	
	private void setupSexTV(){
		((TextView)view.findViewById(R.id.sex_textview)).setText("性别："+SSUtils.getSex(LocalUserInfo.getInstance().getUser().gender));
	}
	
	private void findViewById(){
		headIV = (CircleImageView) view.findViewById(R.id.head_iamgeview);
		nameTV = (TextView) view.findViewById(R.id.name_textview);

		((TextView)view.findViewById(R.id.my_shenshu_textview)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.system_setup_textview)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.acc_and_pwd_textview)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.unlock_all_textview)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.save_shenshu_textview)).setOnClickListener(this);
		((RelativeLayout)view.findViewById(R.id.user_layout)).setOnClickListener(this);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	private RequestListener consumpionListListener = new RequestListener() {
		@Override
		public void requestSuccess(final JSONObject response) {
			L.e("consumpionListListener : "+response.toString());
			if(TextUtils.isEmpty(response.optString("err"))) {
				// Kept in a field because createOrderListener later reads the commodity name from
				// it for the dialog.
				result = new ConsumpionListResult();
				result.parse(response);
				// Orders the listed commodity by its id, passing the string "1". A failed request
				// is ignored silently, as is any failure in this chain.
				ShopRequest.createOrder(
						result.commoditie.id,
						"1",
						createOrderListener);
			} else {
				SSUtils.showToast(response.optString("err"));
			}
		}
		
		@Override
		public void requestError(VolleyError error) {}
    };
    
    ConsumpionListResult result;
    
    private RequestListener createOrderListener = new RequestListener() {
		@Override
		public void requestSuccess(JSONObject response) {
			L.e("createOrderListener : "+response.toString());
			if(TextUtils.isEmpty(response.optString("err"))) {
				// Reads only the first entry of "orders". Its "total" and "token" feed the pay
				// dialog.
				JSONObject json = response.optJSONArray("orders").optJSONObject(0);
				
				PayDialog dialog = new PayDialog(new PayCallback() {
					@Override
					public void success() {
						// The same branch logic as onClick, replayed after payment, uses the type
						// recorded when the purchase began.
						if(type == 26)
							getHandler().sendEmptyMessage(26);
						else if(type == 27){
							if(LocalUserInfo.getInstance().isRegist())
								getHandler().sendEmptyMessage(16);
							else{
								CalculationBean bean = new CalculationBean(LocalUserInfo.getInstance().getUser().birthdt);
								bean.isAnim = false;
								Message msg = new Message();
								msg.what = 27;
								msg.obj = bean;
								getHandler().sendMessage(msg);
							}
						}
					}
				});
				dialog.setPrice(json.optString("total"));
				dialog.setToken(json.optString("token"));
				dialog.setName(result.commoditie.name);
				dialog.show(getFragmentManager(), "");
			} else {
				SSUtils.showToast(response.optString("err"));
			}
		}
		
		@Override
		public void requestError(VolleyError error) {}
    };
}
