/*
 * Shows one commodity's name and price, and pays its token when the unlock text is tapped.
 * setName, setPrice and setToken must be called before the dialog is shown. initView writes name
 * and price into priceTV when the view is built, and pay reads token at tap time. BillingService
 * reports back through onResult, which decides whether the callback runs.
 */
package com.velritor.shenshu.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import billing.BillingService;

import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.callback.PayCallback;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;

/**
 * Offers one commodity for its price and pays the order's token. Only a paid answer calls the
 * callback and closes the dialog; otherwise the answer's message is shown and the dialog stays.
 */
public class PayDialog extends DialogFragment implements View.OnClickListener {

	private View view;
	private TextView priceTV, unlockTV;

	private PayCallback callback;

	private String price;
	private String token;
	private String name;

	public PayDialog(PayCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_pay, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The window is four fifths of the screen wide, for example 864 px on a 1080 px screen,
		// and as tall as its content.
		getDialog().getWindow().setLayout(App.getScreenWidth() * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initView() {
		findViewById();
		setupPriceTV();
	}

	private void setupPriceTV() {
		priceTV.setText(name + "\n￥" + price);
	}

	@Override
	public void onClick(View v) {
		// Only unlockTV has this listener, so the switch has a single case.
		switch (v.getId()) {
		case R.id.unlock_textview:
			pay();
			break;
		}
	}

	private void pay() {
		L.e("pay token : " + token);
		BillingService.pay(getActivity(), token, new BillingService.PayListener() {

			@Override
			public void onResult(boolean paid, String message) {
				L.e("pay result : " + paid + " | " + message);
				if (paid) {
					// The callback runs before dismiss, while the dialog is still attached.
					callback.success();
					dismiss();
				} else {
					// When the order is not paid, the message is toasted and the dialog stays open
					// for another try.
					SSUtils.showToast(message);
				}
			}
		});
	}

	private void findViewById() {
		priceTV = (TextView) view.findViewById(R.id.unlock_price_textview);
		unlockTV = (TextView) view.findViewById(R.id.unlock_textview);
		unlockTV.setOnClickListener(this);
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setName(String name) {
		this.name = name;
	}

}
