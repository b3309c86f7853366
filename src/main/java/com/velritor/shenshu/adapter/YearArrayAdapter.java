/*
 * Lists the years 1900 through 2100 as labels like "1990年" on a wheel, using the layout's default
 * text color. The constructor fills the labels. getYear and getYearIndex convert between a
 * position and a year.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class YearArrayAdapter extends AbstractWheelTextAdapter {

	public YearArrayAdapter(Context context, String year) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.year = year;
		initYear();
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView yearTV = (TextView) view.findViewById(R.id.time_zone_textview);
		yearTV.setText(years[index]);
		view.setTag(years[index]);
		return view;
	}

	/**
	 * Compared as year + "年", so it must be a plain four-digit year such as "1990".
	 */
	String year;

	private String[] years;

	public int getYear(int index) {
		// Stripping "年" leaves the number, so position 90 gives 1990.
		return Integer.parseInt(years[index].replace("年", ""));
	}

	/**
	 * @return
	 * @describe: 获取年份对应position
	 */
	public int getYearIndex() {
		for (int i = 0; i < getItemsCount(); i++) {
			// A year outside 1900 to 2100 matches nothing and returns 0, which is 1900.
			if ((year + "年").equals(years[i]))
				return i;
		}
		return 0;
	}

	@Override
	public int getItemsCount() {

		return 201;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}

	private void initYear() {
		years = new String[getItemsCount()];
		// The inclusive bound 200 fills exactly the 201 slots from getItemsCount, so the two must
		// change together.
		for (int i = 0; i <= 200; i++) {

			years[i] = (i + 1900) + "年";
		}
	}

}
