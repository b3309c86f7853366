/*
 * Builds the year wheel for a birthday picker. The constructor sizes the text from the screen
 * width, logs that size, and fills the years 1900 to 2100 as four digits separated by three
 * spaces. getItem draws these in white at that pixel size. getYear and getYearIndex strip the
 * spaces to convert between a position and a four-digit year string.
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
import com.velritor.shenshu.utils.L;

/**
 * 生日专用adapter
 */
public class YearBirthdayArrayAdapter extends AbstractWheelTextAdapter {

	private float width = 0;

	public YearBirthdayArrayAdapter(Context context, String year) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.year = year;
		// The year wheel takes 32% of the screen width, and since 3 / 2 is 1 the text size is
		// width / 5; a 1080 px screen gives 345.6 px and 69.12 px.
		width = App.getScreenWidth() * 0.32f;
		textSize = width / (4 + "   ".length() / 2);
		L.e("yearView textSize : " + textSize + " | " + "   ".length());
		initYear();
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView yearTV = (TextView) view.findViewById(R.id.time_zone_textview);
		yearTV.setText(years[index]);
		yearTV.setTextColor(Color.WHITE);
		yearTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setTag(years[index]);
		return view;
	}

	String year;

	private String[] years;

	private float textSize;

	public String getYear(int index) {
		// Removing the spaces turns "1   9   9   0" into "1990".
		return years[index].replaceAll(" ", "");
	}

	/**
	 * @return
	 * @describe: 获取年份对应position
	 */
	public int getYearIndex() {
		// Returns 0, the year 1900, when year is not found.
		for (int i = 0; i < getItemsCount(); i++) {
			if (year.equals(years[i].replaceAll(" ", "")))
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
		// The bound 200 is inclusive so all 201 slots get filled; each digit is cut out with
		// substring, so 2005 becomes "2   0   0   5".
		for (int i = 0; i <= 200; i++) {
			String year = "" + (i + 1900);
			years[i] = year.substring(0, 1) + "   " + year.substring(1, 2)
					+ "   " + year.substring(2, 3) + "   "
					+ year.substring(3, 4);
		}
	}

}
