package com.velritor.shenshu.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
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
		Standard, Accordion
	}

	/**
	 * Offsets closer to 0 than this count as a page at rest.
	 */
	private static final float MIN_OFFSET = 0.0001f;

	private TransitionEffect mEffect = TransitionEffect.Standard;

	private final Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect == null ? TransitionEffect.Standard : effect;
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
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mEffect == TransitionEffect.Accordion) {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (positionOffset > MIN_OFFSET) {
				animateAccordion(left, right, positionOffset);
			} else {
				// At rest every page is drawn at full width again.
				resetPage(left);
				resetPage(right);
			}
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	/**
	 * The left page folds towards its right edge and the right page unfolds from its left edge, so
	 * together they always fill the pager.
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

	private void resetPage(View page) {
		if (page != null) {
			page.setScaleX(1);
		}
	}

}
