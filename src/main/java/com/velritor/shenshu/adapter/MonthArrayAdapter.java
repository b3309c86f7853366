/*
 * Shows the twelve months as "1月" to "12月" on a wheel, using the layout's default text color. The
 * constructor fills the labels. getMonthIndex and getMonth convert between a month string and a
 * position.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class MonthArrayAdapter extends AbstractWheelTextAdapter {

	public MonthArrayAdapter(Context context, String month) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.month = month;
		initMonths();
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView monthTV = (TextView) view.findViewById(R.id.time_zone_textview);
		monthTV.setText(months[index]);
		view.setTag(months[index]);
		return view;
	}

	/**
	 * Must be unpadded, such as "3", because getMonthIndex appends "月" and compares whole labels;
	 * "03" would not match.
	 */
	String month;

	private String[] months;

	/**
	 * Removing "月" leaves the bare number, so position 11 gives 12.
	 */
	public int getMonth(int index) {
		return Integer.parseInt(months[index].replace("月", ""));
	}

	/**
	 * @return
	 * @describe: 获取月份对应position
	 */
	public int getMonthIndex() {
		// Returns 0, January, when no label matches.
		for (int i = 0; i < getItemsCount(); i++) {
			if ((month + "月").equals(months[i]))
				return i;
		}
		return 0;
	}

	@Override
	public int getItemsCount() {

		// initMonths sizes the array from this but fills exactly 12 entries, so both must change
		// together.
		return 12;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}

	private void initMonths() {
		months = new String[getItemsCount()];
		for (int i = 0; i < 12; i++) {

			months[i] = (i + 1) + "月";
		}
	}

}
