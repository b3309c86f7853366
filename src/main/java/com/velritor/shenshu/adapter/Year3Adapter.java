/*
 * Offers the tens digit of a year as white text on a wheel, listing 0 through 9. getYear3Index
 * maps the given digit string to its position, and getYear3 maps a position back to the digit.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class Year3Adapter extends AbstractWheelTextAdapter {

	public Year3Adapter(Context context, String year3) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.year3 = year3;
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView yearTV = (TextView) view.findViewById(R.id.time_zone_textview);
		yearTV.setText(year3s[index]);
		yearTV.setTextColor(Color.WHITE);
		view.setTag(year3s[index]);

		return view;
	}

	String year3;

	/**
	 * Listed in ascending order, so each position equals its digit.
	 */
	private String[] year3s = new String[] { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9" };

	public int getYear3(int index) {
		return Integer.parseInt(year3s[index]);
	}

	/**
	 * @return
	 * @describe: 获取年份(十位)对应position
	 */
	public int getYear3Index() {
		// An unmatched year3 yields position 0, the digit 0.
		for (int i = 0; i < year3s.length; i++) {
			if (year3.equals(year3s[i]))
				return i;
		}
		return 0;
	}

	@Override
	public int getItemsCount() {

		return year3s.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}

}
