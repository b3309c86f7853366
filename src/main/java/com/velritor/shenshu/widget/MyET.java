/*
 * An EditText that takes the app-wide typeface from App.getTF() when inflated from an XML layout.
 */
package com.velritor.shenshu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velritor.shenshu.App;

public class MyET extends EditText {

	public MyET(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(App.getTF());
	}

}
