/*
 * Offers the units digit of a month as white text on a wheel, listing 1 through 9 before 0.
 * getMonth2Index maps the given digit string to its position, and getMonth2 maps a position back
 * to the digit.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class Month2Adapter extends AbstractWheelTextAdapter {

	public Month2Adapter(Context context, String month2) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.month2 = month2;
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView monthTV = (TextView) view.findViewById(R.id.time_zone_textview);
		monthTV.setText(month2s[index]);
		monthTV.setTextColor(Color.WHITE);
		view.setTag(month2s[index]);

		return view;
	}

	String month2;

	/**
	 * Because 0 comes last, positions are offset from the digits: "1" sits at position 0 and "0"
	 * at position 9.
	 */
	private String[] month2s = new String[] { "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "0" };

	public int getMonth2(int index) {

		return Integer.parseInt(month2s[index]);
	}

	/**
	 * @return
	 * @describe: 获取月份(个位)对应position
	 */
	public int getMonth2Index() {
		// A month2 that matches no entry, such as a two-character string, returns 0, which is the
		// digit 1.
		for (int i = 0; i < month2s.length; i++) {
			if (month2.equals(month2s[i]))
				return i;
		}
		return 0;
	}

	@Override
	public int getItemsCount() {

		return month2s.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}

}
