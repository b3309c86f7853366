/*
 * Wheel adapter that lists the days of a month as 1日 to 31日. It is built with the current day so
 * the wheel can open on it. initDays fills the labels once, sized by getItemsCount, and getDay
 * strips the 日 suffix to return the number. getDayIndex maps the starting day back to its
 * position.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class DayArrayAdapter extends AbstractWheelTextAdapter {

    private String[] days;
    String day;

    /**
     * Constructor
     */
	public DayArrayAdapter(Context context , String day) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.day = day;

		// The labels must exist before the wheel asks for views through getItem.
		initDays();
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView dayTV = (TextView) view.findViewById(R.id.time_zone_textview) ;
		dayTV.setText(days[index]) ;
		
		view.setTag(days[index]) ;
		return view;
	}
	
	public int getDay(int index){
		// Index 4 holds "5日", which parses to 5.
		return Integer.parseInt(days[index].replace("日", "")) ;
	}
	
	/**
	 * Matches day with 日 appended, so day "12" gives index 11; with no match it falls back to
	 * index 0.
	 */
	public int getDayIndex(){
		int index = 0 ;
		
		for (int i = 0; i < getItemsCount() ; i++) {
			
			if ((day+"日").equals(days[i])) {
				index = i ;
				break ;
			}
		}
		
		return index ;
	}
	
	@Override
	public int getItemsCount() {
		// Fixed at 31 for every month; initDays also sizes the label array from this.
		return 31 ;
	}

	@Override
	protected CharSequence getItemText(int index) {
		
		return "";
	}
	
	private void initDays(){
		
		days = new String[getItemsCount()];
		for (int i = 0; i < 31; i++) {

			// Index i holds day i+1, so index 0 is "1日" and index 30 is "31日".
			days[i] = (i+1 +"日") ;
		}
	}

}
