/*
 * Wheel adapter that offers the tens digit of a day, 0 to 3, as white labels. It is built with the
 * currently chosen digit so the wheel can start on it. getDay1 turns a wheel index back into that
 * digit, and getDay1Index finds the starting index.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class Day1Adapter extends AbstractWheelTextAdapter {

	private String[] day1s = {"0","1","2","3"} ;
	String day1 ;
	public Day1Adapter(Context context , String day1) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.day1 = day1;
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView dayTV = (TextView) view.findViewById(R.id.time_zone_textview) ;
		// The label comes from day1s here; getItemText returns an empty string, so it never
		// supplies the text.
		dayTV.setText(day1s[index]) ;
		dayTV.setTextColor(Color.WHITE) ;
		
		view.setTag(day1s[index]) ;
		return view;
	}
	
	public int getDay1(int index){
		return Integer.parseInt(day1s[index]) ;
	}
	
	/**
	 * Returns the index whose label equals day1, so "2" gives 2; with no match it falls back to
	 * index 0.
	 */
	public int getDay1Index(){
		int index = 0 ;

		for (int i = 0; i < day1s.length ; i++) {
			
			if ( day1.equals(day1s[i]) ) {
				index = i ;
				break ;
			}
		}
		
		return index ;
	}
	

	@Override
	public int getItemsCount() {
		return day1s.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		
		return "";
	}

}
