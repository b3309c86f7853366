/*
 * Offers the hundreds digit of a year as white text on a wheel. getYear2Index and getYear2 convert
 * between the given digit string and a wheel position.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class Year2Adapter extends AbstractWheelTextAdapter {

	public Year2Adapter(Context context, String year2) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.year2 = year2;
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView yearTV = (TextView) view.findViewById(R.id.time_zone_textview);
		yearTV.setText(year2s[index]);
		yearTV.setTextColor(Color.WHITE);
		view.setTag(year2s[index]);

		return view;
	}

	String year2;

	/**
	 * Positions do not equal digits here: "9" is at position 0, "0" at 1 and "1" at 2.
	 */
	private String[] year2s = new String[] { "9", "0", "1" };

	public synchronized int getYear2(int index) {

		return Integer.parseInt(year2s[index]);
	}

	/**
	 * @return
	 * @describe: 获取年份(百位)对应position
	 */
	public int getYear2Index() {
		// Falls back to position 0, the digit 9, when year2 matches nothing.
		for (int i = 0; i < year2s.length; i++) {
			if (year2.equals(year2s[i]))
				return i;
		}
		return 0;
	}

	@Override
	public int getItemsCount() {

		return year2s.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}

}
