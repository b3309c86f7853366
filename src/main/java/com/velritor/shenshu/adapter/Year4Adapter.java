/*
 * Offers the units digit of a year as white text on a wheel, from 0 to 9. getYear4Index turns the
 * given digit string into a starting position, and getYear4 turns a selected position back into an
 * int.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class Year4Adapter extends AbstractWheelTextAdapter {

	public Year4Adapter(Context context, String year4) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.year4 = year4;
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView yearTV = (TextView) view.findViewById(R.id.time_zone_textview);
		yearTV.setText(year4s[index]);
		yearTV.setTextColor(Color.WHITE);
		view.setTag(year4s[index]);

		return view;
	}

	String year4;

	/**
	 * Ascending order makes each position equal its digit, so position 7 parses to 7.
	 */
	private String[] year4s = new String[] { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9" };

	public int getYear4(int index) {

		return Integer.parseInt(year4s[index]);
	}

	/**
	 * @return
	 * @describe: 获取年份(个位)对应position
	 */
	public int getYear4Index() {
		// Returns 0, the digit 0, when year4 matches no entry.
		for (int i = 0; i < year4s.length; i++) {
			if (year4.equals(year4s[i]))
				return i;
		}
		return 0;
	}

	@Override
	public int getItemsCount() {

		return year4s.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}

}
