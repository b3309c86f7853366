package com.velritor.shenshu.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame that may wrap a JazzyViewPager page. The pager adapters compare its first child with the
 * page object they returned.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}

}
