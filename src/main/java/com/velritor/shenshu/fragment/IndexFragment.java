/*
 * Main menu shown as one animated image split by height into three touch bands: calculation at the
 * top, the value book in the middle and the user page at the bottom. Each band needs a logged-in
 * user and otherwise sends message 3 to the Handler set through setHandler. For the calculation
 * band, a user who has not paid goes through a chain: consumptionList, then createOrder for the
 * returned commodity, then a PayDialog whose success callback opens CalculationActivity. The
 * ClockIV runs only between onResume and onPause.
 */
package com.velritor.shenshu.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.activitys.CalculationActivity;
import com.velritor.shenshu.activitys.MineActivity;
import com.velritor.shenshu.activitys.ValueBookActivity;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.callback.PayCallback;
import com.velritor.shenshu.dialog.PayDialog;
import com.velritor.shenshu.request.ShopRequest;
import com.velritor.shenshu.result.ConsumpionListResult;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.ClockIV;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

/**
 * @description 主界面入口菜单
 * 
 */
public class IndexFragment extends Fragment implements OnTouchListener {
	private Handler handler;
	private View view;
	private ImageView menuIV;
	private Intent intent;
	private ClockIV clockIV;
	/**
	 * Kept from the list response so the order callback can give the commodity name to the dialog.
	 */
	ConsumpionListResult result;
	private RequestListener consumpionListListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			L.e("consumpionListListener : " + json.toString());
			if (TextUtils.isEmpty(json.optString("err"))) {
				result = new ConsumpionListResult();
				result.parse(json);
				// Orders a quantity of "1" of the commodity; the reply goes to
				// createOrderListener.
				ShopRequest.createOrder(result.commoditie.id, "1", createOrderListener);
			} else {
				SSUtils.showToast(json.optString("err"));
			}
		}

		// Failures here and in createOrderListener show nothing, so the tap simply has no effect.
		@Override
		public void requestError(VolleyError error) {
		}
	};
	private RequestListener createOrderListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			L.e("createOrderListener : " + json.toString());
			if (TextUtils.isEmpty(json.optString("err"))) {
				// Only the first order in the "orders" array is used; its total and token go into
				// the dialog.
				JSONObject order = json.optJSONArray("orders").optJSONObject(0);
				PayDialog dialog = new PayDialog(new PayCallback() {

					@Override
					public void success() {
						// Opens the calculation only after the payment dialog reports success.
						intent.setClass(getActivity(), CalculationActivity.class);
						startActivity(intent);
					}
				});
				dialog.setPrice(order.optString("total"));
				dialog.setToken(order.optString("token"));
				dialog.setName(result.commoditie.name);
				dialog.show(getFragmentManager(), "");
			} else {
				SSUtils.showToast(json.optString("err"));
			}
		}

		@Override
		public void requestError(VolleyError error) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One Intent is reused for every launch; each path calls setClass to point it at its
		// target first.
		intent = new Intent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_index, container, false);
		initView();
		return view;
	}

	private void initView() {
		findViewById();
		setupMenuIV();
	}

	private void setupMenuIV() {
		// The menu image's drawable must be an AnimationDrawable, or this cast throws.
		AnimationDrawable menuAnimation = (AnimationDrawable) menuIV.getDrawable();
		menuAnimation.start();

	}

	private void findViewById() {
		clockIV = (ClockIV) view.findViewById(R.id.clock_frame_imageview);
		menuIV = (ImageView) view.findViewById(R.id.menu_imageview);
		menuIV.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.menu_imageview:
			// Only the first touch of a gesture picks a band.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Bands are fractions of the image height; with a height of 1000 the top band is y
				// 0 to below 360, the middle is 360 to below 620 and the bottom starts at 1000*2/3
				// = 666 in integer arithmetic, so touches from 620 to below 666 match no band.
				if (event.getY() >= 0 && event.getY() < menuIV.getHeight() * 0.36) {
					// 算一算
					if (SSUtils.isLogin()) {
						// Paid users go straight to the calculation; others must first buy the
						// commodity.
						if (LocalUserInfo.getInstance().getUser().isPay()) {
							intent.setClass(getActivity(), CalculationActivity.class);
							startActivity(intent);
						} else {
							ShopRequest.consumptionList(consumpionListListener);
						}
					} else {
						getHandler().sendEmptyMessage(3);
					}
				} else if (event.getY() >= menuIV.getHeight() * 0.36 && event.getY() < menuIV.getHeight() * 0.62) {
					// 宝典
					if (SSUtils.isLogin()) {
						intent.setClass(getActivity(), ValueBookActivity.class);
						startActivity(intent);
					} else {
						getHandler().sendEmptyMessage(3);
					}
				} else if (event.getY() >= menuIV.getHeight() * 2 / 3 && event.getY() <= menuIV.getHeight()) {
					// 我的

					if (SSUtils.isLogin()) {
						intent.setClass(getActivity(), MineActivity.class);
						startActivity(intent);
					} else {
						getHandler().sendEmptyMessage(3);
					}
				}
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Started here and stopped in onPause, so the clock runs only while the fragment is in the
		// foreground.
		clockIV.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		clockIV.stop();
	}
}
