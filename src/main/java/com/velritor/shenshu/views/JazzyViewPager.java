package com.velritor.shenshu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager that can animate its pages while they scroll. Adapters register each page with
 * setObjectForPosition, so the pager can find the two pages on screen during a scroll.
 */
public class JazzyViewPager extends android.support.v4.view.ViewPager {

	public enum TransitionEffect {
		Accordion
	}

	private TransitionEffect mEffect;

	private final Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * Records the page object the adapter made for position. A later call for the same position
	 * replaces it.
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * The child view holding the page registered for position, or null when none is registered or
	 * the page is not attached.
	 */
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mEffect == TransitionEffect.Accordion) {
			animateAccordion(findViewFromObject(position), findViewFromObject(position + 1), positionOffset);
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	/**
	 * The left page folds towards its right edge and the right page unfolds from its left edge, so
	 * together they always fill the pager. At rest (offset 0) the page shown is at full width.
	 */
	private void animateAccordion(View left, View right, float positionOffset) {
		if (left != null) {
			left.setPivotX(left.getMeasuredWidth());
			left.setPivotY(0);
			left.setScaleX(1 - positionOffset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(0);
			right.setScaleX(positionOffset);
		}
	}

}
