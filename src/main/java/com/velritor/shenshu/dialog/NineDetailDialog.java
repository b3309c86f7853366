package com.velritor.shenshu.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.request.NumabRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

/**
 * Shows one digit of the chart: its meaning from the server, and how often the chart marks it.
 * circleIndex counts the circles (the digit among the birth date and its derived numbers) and
 * hexagramIndex the hexagrams (the digit on the way to the life number).
 */
public class NineDetailDialog extends DialogFragment {

	private TextView titleTV, desTV;

	/**
	 * The digit, 1 to 9.
	 */
	private int mId;

	View view;

	Bitmap bgBitmap;

	private int circleIndex;

	private int hexagramIndex;

	private CalculationBean calculation;

	private String title;

	private String description;

	/**
	 * Used when the dialog is rebuilt, after a rotation or a restored process; onCreate then takes
	 * calculation, the counts and mId back from the saved state.
	 */
	public NineDetailDialog() {
	}

	public NineDetailDialog(CalculationBean calculation, int circleIndex, int hexagramIndex) {
		this.calculation = calculation;
		this.circleIndex = circleIndex;
		this.hexagramIndex = hexagramIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			calculation = (CalculationBean) savedInstanceState.getSerializable("calculationBean");
			circleIndex = savedInstanceState.getInt("circleIndex");
			hexagramIndex = savedInstanceState.getInt("hexagramIndex");
			mId = savedInstanceState.getInt("mId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("calculationBean", calculation);
		outState.putInt("circleIndex", circleIndex);
		outState.putInt("hexagramIndex", hexagramIndex);
		outState.putInt("mId", mId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_nine_detail, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);
		// Views are looked up before the request starts, because its success callback writes to
		// titleTV and desTV.
		initView();
		getNumInfo();

		return view;
	}

	private void getNumInfo() {
		// The server numbers the digits 1 to 9 as themselves.
		NumabRequest.get(mId + "", new RequestListener() {

			@Override
			public void requestSuccess(JSONObject json) {
				L.e("json-----> : " + json.toString());
				if (TextUtils.isEmpty(json.optString("err"))) {
					JSONObject obj = json.optJSONObject("obj");
					title = obj.optString("title");
					description = obj.optString("description");
					setupTitleTV();
					setupDesTV();
				} else {
					SSUtils.showToast(json.optString("err"));
				}
			}

			@Override
			public void requestError(VolleyError e) {

			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same window size as NineLineDialog: the size of its background image.
		if (bgBitmap == null) {
			bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_bg_4);
		}
		getDialog().getWindow().setLayout(bgBitmap.getWidth(), bgBitmap.getHeight());
	}

	private void initView() {
		findViewById();
	}

	private void setupTitleTV() {
		titleTV.setText(title);
	}

	/**
	 * The marks, then the meaning. For example a digit circled twice and on the life number's way
	 * once reads "…数字3被圈出2次，…六芒星标记1次…".
	 */
	private void setupDesTV() {
		StringBuffer sb = new StringBuffer();
		if (circleIndex > 0) {
			sb.append("你的神数命盘中数字").append(mId).append("被圈出").append(circleIndex).append("次");
		} else {
			sb.append("你的神数命盘中缺少数字").append(mId);
		}
		if (hexagramIndex > 0) {
			sb.append("，在生命数字").append(calculation.getLifeNum())
					.append("的计算中被六芒星标记").append(hexagramIndex).append("次");
		}
		sb.append("。\n\n");
		// Tabs in the server's text become spaces, as on the value book pages.
		sb.append(description.replaceAll("\t", "        "));
		desTV.setText(sb);
	}

	private void findViewById() {
		titleTV = (TextView) view.findViewById(R.id.title_textview);
		desTV = (TextView) view.findViewById(R.id.des_textview);
		titleTV.setText("loading...");
	}

	/**
	 * Must be called before the dialog is shown, since onCreateView sends mId with the request.
	 */
	public void setmId(int mId) {
		this.mId = mId;
	}

}
