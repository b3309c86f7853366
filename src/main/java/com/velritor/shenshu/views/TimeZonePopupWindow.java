/*
 * Bottom popup with a wheel of time zones. The adapter is built from the timeZone passed in, and
 * the wheel starts on the index the adapter reports as current. Each item change the wheel reports
 * calls the callback with the adapter's two values for that item, so the caller sees every step
 * while the wheel scrolls, not only the final pick. Window setup and dismissal by outside touch
 * work as in SelectPicPopupWindow.
 */
package com.velritor.shenshu.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.velritor.shenshu.R;
import com.velritor.shenshu.adapter.TimeZoneArrayAdapter;
import com.velritor.shenshu.callback.TimeZoneCallback;

public class TimeZonePopupWindow extends PopupWindow {
	private View view;
	private Context context;
	private TimeZoneCallback timeZoneCallback;
	AbstractWheel timeZoneWheel;
	private int timeZone = 0;

	public TimeZonePopupWindow(Activity context, TimeZoneCallback timeZoneCallback,
			int timeZone) {
		super(context);
		view = View.inflate(context, R.layout.pw_time_zone, null);
		this.setContentView(view);
		this.context = context;
		this.timeZoneCallback = timeZoneCallback;
		this.timeZone = timeZone;
		// initView needs view, context, callback and timeZone to be assigned already, so it must
		// stay after these assignments.
		initView();
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);

		this.setAnimationStyle(R.style.AnimBottom);

		ColorDrawable dw = new ColorDrawable(0xb0000000);

		this.setBackgroundDrawable(dw);
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int panelTop = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < panelTop) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	TimeZoneArrayAdapter timeZoneAdapter;
	private TextView cancelTV;

	private void initView() {
		timeZoneWheel = (AbstractWheel) view.findViewById(R.id.time_zone_view);
		timeZoneAdapter = new TimeZoneArrayAdapter(context,timeZone);
		timeZoneWheel.setViewAdapter(timeZoneAdapter);
		timeZoneWheel.setCurrentItem(timeZoneAdapter.getNowTiemZoneIndex());
		timeZoneWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// The callback is called on every change without a null check, so a null callback
				// makes the first scroll throw.
				timeZoneCallback.setItem(timeZoneAdapter.getTimeZone(newValue),timeZoneAdapter.getTimeZoneInt(newValue));
			}
		});

		// Cancel only dismisses the popup; it does not undo values already sent to the callback
		// while the wheel scrolled.
		cancelTV = (TextView) view.findViewById(R.id.cancel_textview);
		cancelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * provide timeZoneArrayAdapter
	 * @return TimeZoneArrayAdapter
	 */
	public TimeZoneArrayAdapter getAdapter() {
		return timeZoneAdapter;
	}
}
