/*
 * Builds the month wheel for a birthday picker, sized the same way as the day wheel. The
 * constructor derives a pixel text size from the screen width and fills twelve labels with their
 * two digits spaced apart, and getItem draws them in white at that size. getMonth and
 * getMonthIndex strip the spaces to map between a position and a two-digit month string.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.App;
import com.velritor.shenshu.R;

public class MonthBirthdayArrayAdapter extends AbstractWheelTextAdapter {

	private float width = 0;

	public MonthBirthdayArrayAdapter(Context context, String month) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.month = month;
		width = App.getScreenWidth() * 0.16f;
		// With the integer 3 / 2 equal to 1, the divisor is 3, so the text size is 16% of the
		// screen width divided by 3.
		textSize = width / (2 + "   ".length() / 2);
		initMonths();
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView monthTV = (TextView) view.findViewById(R.id.time_zone_textview);
		monthTV.setText(months[index]);
		monthTV.setTextColor(Color.WHITE);
		monthTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setTag(months[index]);
		return view;
	}

	/**
	 * Must be two digits, such as "04", to equal a stripped label in getMonthIndex.
	 */
	String month;

	private String[] months;

	private float textSize;

	public String getMonth(int index) {
		// "0   4" becomes "04"; every label already yields two digits, so the zero padding only
		// matters for a shorter label.
		String month = months[index].replaceAll(" ", "");
		if (month.length() < 2)
			month = "0" + month;
		return month;
	}

	/**
	 * @return
	 * @describe: 获取月份对应position
	 */
	public int getMonthIndex() {
		// Falls back to 0, January, when month matches nothing.
		for (int i = 0; i < getItemsCount(); i++) {
			if (month.equals(months[i].replaceAll(" ", "")))
				return i;
		}
		return 0;
	}

	@Override
	public int getItemsCount() {

		return 12;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}

	private void initMonths() {
		months = new String[getItemsCount()];
		for (int i = 0; i < 12; i++) {
			if (i < 9) {
				// Months 1 to 9 get a leading zero ("0   9"), while 10 to 12 have their digits
				// split ("1   1").
				months[i] = "0   " + (i + 1);
			} else {
				String monthNumber = "" + (i + 1);
				months[i] = monthNumber.substring(0, 1) + "   "
						+ monthNumber.substring(1, 2);
			}
		}
	}

}
