/*
 * Offers the thousands digit of a year, "1" or "2", as white text on a wheel. getYear1Index gives
 * the starting position for the given digit, and getYear1 converts a position back into an int.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class Year1Adapter extends AbstractWheelTextAdapter {

	public Year1Adapter(Context context, String year1) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.year1 = year1;
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView yearTV = (TextView) view.findViewById(R.id.time_zone_textview);
		yearTV.setText(year1s[index]);
		yearTV.setTextColor(Color.WHITE);
		view.setTag(year1s[index]);

		return view;
	}

	/**
	 * Matched by string equality against "1" and "2" only.
	 */
	String year1;

	private String[] year1s = new String[] { "1", "2" };

	public int getYear1(int index) {

		return Integer.parseInt(year1s[index]);
	}

	/**
	 * @return
	 * @describe: 获取年份(千位)对应position
	 */
	public int getYear1Index() {
		// Returns 0, the digit 1, when year1 matches no entry.
		for (int i = 0; i < year1s.length; i++) {
			if (year1.equals(year1s[i]))
				return i;
		}
		return 0;
	}

	@Override
	public int getItemsCount() {

		return year1s.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}

}
