/*
 * Offers the two tens digits of a month, "0" and "1", as white text on a wheel. getMonth1Index
 * finds the starting position for the given digit, and getMonth1 converts a selected position back
 * to an int.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class Month1Adapter extends AbstractWheelTextAdapter {

	public Month1Adapter(Context context, String month1) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.month1 = month1;
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView monthTV = (TextView) view.findViewById(R.id.time_zone_textview);
		monthTV.setText(month1s[index]);
		monthTV.setTextColor(Color.WHITE);
		view.setTag(month1s[index]);

		return view;
	}

	/**
	 * Matched by exact string equality, so only "0" or "1" will be found.
	 */
	String month1;

	private String[] month1s = new String[] { "0", "1" };

	public int getMonth1(int index) {

		return Integer.parseInt(month1s[index]);
	}

	/**
	 * @return
	 * @describe: 获取月份(十位)对应position
	 */
	public int getMonth1Index() {
		// Falls back to position 0, the digit 0, when month1 matches neither entry.
		for (int i = 0; i < month1s.length; i++) {
			if (month1.equals(month1s[i]))
				return i;
		}
		return 0;
	}

	@Override
	public int getItemsCount() {

		return month1s.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}

}
