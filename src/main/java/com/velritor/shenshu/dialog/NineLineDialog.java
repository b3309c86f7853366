/*
 * Shows one energy line of a number chart in a dialog: it asks the server for the line whose id is
 * mId, shows its title, and builds a description that says whether the chart holds every digit of
 * that line. The digit counts come in through the lines array, indexed by digit, where a value
 * above zero means the digit is present. Callers pass the calculation and lines to the constructor
 * and call setmId before the dialog is shown, and onSaveInstanceState and onCreate carry these
 * three values across a rebuild. onCreateView binds the views and starts the request, whose
 * success callback fills both text views, while onResume sizes the window to the background image.
 */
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
import com.velritor.shenshu.bean.EnergylineBean;
import com.velritor.shenshu.request.NumabRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class NineLineDialog extends DialogFragment {

	private TextView titleTV, desTV;

	/**
	 * Server id of the line to fetch, -1 until setmId is called; getLineInfo sends it as its
	 * decimal string.
	 */
	private int mId = -1;

	/**
	 * Created empty in the no-argument constructor so that the request callback has an object to
	 * parse into; its id then picks the branch in setupDesTV.
	 */
	private EnergylineBean energyline;

	View view;

	/**
	 * Decoded on the first onResume and kept, so later resumes reuse it to size the window.
	 */
	Bitmap bgBitmap;

	private int lifeIndex = 0;

	private int hexagramIndex = 0; 

	private CalculationBean calculation;

	/**
	 * Per-digit counts read at indexes 1 to 9, so the array needs at least ten entries.
	 */
	int[] lines;
	
	/**
	 * Used when the dialog is rebuilt, after a rotation or a restored process; onCreate then takes
	 * calculation, lines and mId back from the saved state.
	 */
	public NineLineDialog(){
		energyline = new EnergylineBean();
	}

	public NineLineDialog(CalculationBean calculation, int[] lines){
		// Chaining here makes sure energyline exists before any request can complete.
		this();
		this.lines = lines;
		this.calculation = calculation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// A rebuilt fragment comes through the no-argument constructor, so without these reads
			// lines would be null and setupDesTV would fail on its first index.
			calculation = (CalculationBean) savedInstanceState.getSerializable("calculationBean");
			lines = savedInstanceState.getIntArray("lines");
			mId = savedInstanceState.getInt("mId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("calculationBean", calculation);
		outState.putIntArray("lines", lines);
		outState.putInt("mId", mId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_nine_detail, container, false);
		// Requested here because DialogFragment sets the dialog's content only after onCreateView
		// returns, and window features must be requested before content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);
		// The views must be bound before getLineInfo starts, since its callback writes to titleTV
		// and desTV.
		initView();
		getLineInfo();

		return view;
	}

	private void getLineInfo() {
		// The callback runs later and fills the text views only if the request succeeds and the
		// reply carries no error text.
		NumabRequest.getEnergyline(mId + "", new RequestListener() {

			@Override
			public void requestSuccess(JSONObject json) {
				L.e("json-----> : " + json.toString());
				// optString gives an empty string when "err" is absent, so a reply with no "err"
				// key counts as success.
				if (TextUtils.isEmpty(json.optString("err"))) {
					energyline.parse(json.optJSONObject("obj"));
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
		if(bgBitmap == null){
			bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_bg_4);
		}
		// The window takes the bitmap's pixel size as decoded for the device density, so the
		// dialog matches the background image.
		getDialog().getWindow().setLayout(bgBitmap.getWidth(), bgBitmap.getHeight());
	}

	private void initView() {
		findViewById();
	}

	private void setupTitleTV(){
		titleTV.setText(energyline.title);
	}

	/**
	 * Cases 1 to 8 test three digits and cases 9 to 12 test two. When all are present it writes a
	 * header, a blank line and the line's description; otherwise it names the missing digits and
	 * adds one text per missing digit. Example for id 4 (digits 1, 4, 7) with lines[1]=2,
	 * lines[4]=0, lines[7]=0: the list becomes "4、7、", is trimmed to "4、7", gets "。" and a blank
	 * line, then miss2Doc and miss3Doc each followed by a blank line.
	 */
	private void setupDesTV(){
		StringBuffer sb = new StringBuffer();

		// each energy line id maps to one line of digits on the chart
		switch(energyline.id){
		case 1:
			if(lines[1] > 0 && lines[2] > 0 && lines[3] > 0){
				sb.append("你的神数命盘中已经具备123连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备123连线，缺少数字")
				.append(lines[1] > 0 ? "" : "1、")
				.append(lines[2] > 0 ? "" : "2、")
				.append(lines[3] > 0 ? "" : "3、").toString();
				// This branch runs only when at least one digit is missing, so the string always
				// ends with a "、" separator, and dropping the last character removes it.
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				// The three texts follow the digit's position within the line, not the digit
				// itself: the first digit of the line maps to miss1Doc, the second to miss2Doc and
				// the third to miss3Doc.
				sb.append((lines[1] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[2] > 0 ? "" : energyline.miss2Doc+"\n\n") + 
						 (lines[3] > 0 ? "" : energyline.miss3Doc+"\n\n")) ;
			}
			break;
		case 2:
			if(lines[4] > 0 && lines[5] > 0 && lines[6] > 0){
				sb.append("你的神数命盘中已经具备456连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备456连线，缺少数字")
				.append(lines[4] > 0 ? "" : "4、")
				.append(lines[5] > 0 ? "" : "5、")
				.append(lines[6] > 0 ? "" : "6、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[4] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[5] > 0 ? "" : energyline.miss2Doc+"\n\n") + 
						 (lines[6] > 0 ? "" : energyline.miss3Doc+"\n\n")) ;
			}
			break;
		case 3:
			if(lines[7] > 0 && lines[8] > 0 && lines[9] > 0){
				sb.append("你的神数命盘中已经具备789连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备789连线，缺少数字")
				.append(lines[7] > 0 ? "" : "7、")
				.append(lines[8] > 0 ? "" : "8、")
				.append(lines[9] > 0 ? "" : "9、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[7] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[8] > 0 ? "" : energyline.miss2Doc+"\n\n") + 
						 (lines[9] > 0 ? "" : energyline.miss3Doc+"\n\n")) ;
			}
			break;
		case 4:
			if(lines[1] > 0 && lines[4] > 0 && lines[7] > 0){
				sb.append("你的神数命盘中已经具备147连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备147连线，缺少数字")
				.append(lines[1] > 0 ? "" : "1、")
				.append(lines[4] > 0 ? "" : "4、")
				.append(lines[7] > 0 ? "" : "7、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[1] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[4] > 0 ? "" : energyline.miss2Doc+"\n\n") + 
						 (lines[7] > 0 ? "" : energyline.miss3Doc+"\n\n")) ;
			}
			break;
		case 5:
			if(lines[2] > 0 && lines[5] > 0 && lines[8] > 0){
				sb.append("你的神数命盘中已经具备258连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备258连线，缺少数字")
				.append(lines[2] > 0 ? "" : "2、")
				.append(lines[5] > 0 ? "" : "5、")
				.append(lines[8] > 0 ? "" : "8、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[2] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[5] > 0 ? "" : energyline.miss2Doc+"\n\n") + 
						 (lines[8] > 0 ? "" : energyline.miss3Doc+"\n\n")) ;
			}
			break;
		case 6:
			if(lines[3] > 0 && lines[6] > 0 && lines[9] > 0){
				sb.append("你的神数命盘中已经具备369连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备369连线，缺少数字")
				.append(lines[3] > 0 ? "" : "3、")
				.append(lines[6] > 0 ? "" : "6、")
				.append(lines[9] > 0 ? "" : "9、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[3] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[6] > 0 ? "" : energyline.miss2Doc+"\n\n") + 
						 (lines[9] > 0 ? "" : energyline.miss3Doc+"\n\n")) ;
			}
			break;
		case 7:
			if(lines[1] > 0 && lines[5] > 0 && lines[9] > 0){
				sb.append("你的神数命盘中已经具备159连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备159连线，缺少数字")
				.append(lines[1] > 0 ? "" : "1、")
				.append(lines[5] > 0 ? "" : "5、")
				.append(lines[9] > 0 ? "" : "9、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[1] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[5] > 0 ? "" : energyline.miss2Doc+"\n\n") + 
						 (lines[9] > 0 ? "" : energyline.miss3Doc+"\n\n")) ;
			}
			break;
		case 8:
			if(lines[3] > 0 && lines[5] > 0 && lines[7] > 0){
				sb.append("你的神数命盘中已经具备357连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备357连线，缺少数字")
				.append(lines[3] > 0 ? "" : "3、")
				.append(lines[5] > 0 ? "" : "5、")
				.append(lines[7] > 0 ? "" : "7、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[3] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[5] > 0 ? "" : energyline.miss2Doc+"\n\n") + 
						 (lines[7] > 0 ? "" : energyline.miss3Doc+"\n\n")) ;
			}
			break;
		case 9:
			if(lines[2] > 0 && lines[4] > 0){
				sb.append("你的神数命盘中已经具备24连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备24连线，缺少数字")
				.append(lines[2] > 0 ? "" : "2、")
				.append(lines[4] > 0 ? "" : "4、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				// Two-digit lines use only miss1Doc and miss2Doc, again by position, so for 24 a
				// missing 4 shows miss2Doc.
				sb.append((lines[2] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[4] > 0 ? "" : energyline.miss2Doc+"\n\n")) ;
			}
			break;
		case 10:
			if(lines[6] > 0 && lines[8] > 0){
				sb.append("你的神数命盘中已经具备68连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备68连线，缺少数字")
				.append(lines[6] > 0 ? "" : "6、")
				.append(lines[8] > 0 ? "" : "8、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[6] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[8] > 0 ? "" : energyline.miss2Doc+"\n\n")) ;
			}
			break;
		case 11:
			if(lines[2] > 0 && lines[6] > 0){
				sb.append("你的神数命盘中已经具备26连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备26连线，缺少数字")
				.append(lines[2] > 0 ? "" : "2、")
				.append(lines[6] > 0 ? "" : "6、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[2] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[6] > 0 ? "" : energyline.miss2Doc+"\n\n")) ;
			}
			break;
		case 12:
			if(lines[4] > 0 && lines[8] > 0){
				sb.append("你的神数命盘中已经具备48连线\n");
				sb.append("\n");
				sb.append(energyline.description);
			}else {
				String info = new StringBuilder("你的神数命盘中不具备48连线，缺少数字")
				.append(lines[4] > 0 ? "" : "4、")
				.append(lines[8] > 0 ? "" : "8、").toString();
				sb.append(info.substring(0, info.length() - 1));
				sb.append("。\n");
				sb.append("\n");
				sb.append((lines[4] > 0 ? "" : energyline.miss1Doc+"\n\n") + 
						 (lines[8] > 0 ? "" : energyline.miss2Doc+"\n\n")) ;
			}
			break;


		}

		// An id outside 1 to 12 matches no case, so the description is set to empty text.
		desTV.setText(sb);

	}

	private void findViewById() {
		// view must already be inflated here, which onCreateView does before calling initView.
		titleTV = (TextView) view.findViewById(R.id.title_textview);
		desTV = (TextView) view.findViewById(R.id.des_textview);
		// The placeholder stays on screen if the reply carries an error or the request fails,
		// since only a successful reply replaces it.
		titleTV.setText("loading...");
	}

	/**
	 * Must be called before the dialog is shown, because onCreateView reads mId when it starts the
	 * request.
	 */
	public void setmId(int mId) {
		this.mId = mId;
	}

}
