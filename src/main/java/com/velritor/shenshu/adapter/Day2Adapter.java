/*
 * Wheel adapter that offers the units digit of a day, 0 to 9, as white labels. It is built with
 * the currently chosen digit so the wheel can start on it. getDay2 turns a wheel index back into
 * the digit, and getDay2Index finds the starting index.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

public class Day2Adapter extends AbstractWheelTextAdapter {

	private String[] day2s = {"0","1","2","3","4","5","6","7","8","9"} ;
	String day2 ;
	public Day2Adapter(Context context , String day2) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.day2 = day2;
		setItemTextResource(R.id.time_zone_textview);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView dayTV = (TextView) view.findViewById(R.id.time_zone_textview) ;
		// The label comes from day2s here; getItemText returns an empty string, so it never
		// supplies the text.
		dayTV.setText(day2s[index]) ;
		dayTV.setTextColor(Color.WHITE) ;
		
		view.setTag(day2s[index]) ;
		return view;
	}
	
	/**
	 * Index and digit coincide, so index 7 returns 7.
	 */
	public int getDay2(int index){
		return Integer.parseInt(day2s[index]) ;
	}
	
	/**
	 * Returns the index whose label equals day2, so "9" gives 9; with no match it falls back to
	 * index 0.
	 */
	public int getDay2Index(){
		int index = 0 ;

		for (int i = 0; i < day2s.length ; i++) {
			
			if ( day2.equals(day2s[i]) ) {
				index = i ;
				break ;
			}
		}
		
		return index ;
	}
	

	@Override
	public int getItemsCount() {
		return day2s.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		
		return "";
	}


}
