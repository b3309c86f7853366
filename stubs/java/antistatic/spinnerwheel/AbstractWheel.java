/*
 * Stand-in for the android-spinnerwheel library, which no registry serves: a small vertical
 * wheel. It draws the adapter's item views in a strip with the current item in the middle, and a
 * vertical drag moves the current item by one for each item height dragged (wrapping when
 * cyclic, stopping at the ends otherwise). Every change of the current item is reported to the
 * changing listeners.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AbstractWheel extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/**
	 * Handed to the adapter as the parent of its item views; they are never attached to it.
	 */
	private LinearLayout itemsParent;
	/**
	 * Item views by slot, top to bottom, with the current item in the middle slot. Each is handed
	 * back to the adapter as the convert view for its slot.
	 */
	private View[] slotViews = new View[0];
	/**
	 * The adapter index shown in each slot, or -1 for an empty slot past an end.
	 */
	private int[] slotIndexes = new int[0];
	private int itemHeight = 0;
	/**
	 * How far the strip is dragged from rest, in pixels; positive is down.
	 */
	private int scrollOffset = 0;
	private float lastTouchY;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	/**
	 * Wraps index into the items when cyclic and clamps it otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = viewAdapter.getItemsCount();
		index = cyclic ? wrap(index, count) : Math.max(0, Math.min(index, count - 1));
		if (index == currentItem)
			return;
		int oldValue = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, index);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private static int wrap(int index, int count) {
		return ((index % count) + count) % count;
	}

	/**
	 * Fetches and measures the views of every slot; one more than fit is kept on each side so a
	 * drag shows no gap. Sets itemHeight to the tallest item and returns the widest.
	 */
	private int prepareItems(int width) {
		int half = visibleItems / 2 + 1;
		int slots = 2 * half + 1;
		if (slotViews.length != slots) {
			slotViews = new View[slots];
			slotIndexes = new int[slots];
		}
		int count = viewAdapter.getItemsCount();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxWidth = 0;
		int maxHeight = 0;
		for (int slot = 0; slot < slots; slot++) {
			int index = currentItem + slot - half;
			if (cyclic)
				index = wrap(index, count);
			else if (index < 0 || index >= count)
				index = -1;
			slotIndexes[slot] = index;
			if (index < 0)
				continue;
			View view = viewAdapter.getItem(index, slotViews[slot], itemsParent);
			slotViews[slot] = view;
			view.measure(widthSpec, heightSpec);
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
		}
		itemHeight = maxHeight;
		return maxWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int itemsWidth = prepareItems(widthMode == MeasureSpec.EXACTLY ? widthSize - horizontalPadding : 0);
		int width = itemsWidth + horizontalPadding;
		if (widthMode == MeasureSpec.EXACTLY)
			width = widthSize;
		else if (widthMode == MeasureSpec.AT_MOST)
			width = Math.min(width, widthSize);
		int height = itemHeight * visibleItems + verticalPadding;
		if (heightMode == MeasureSpec.EXACTLY)
			height = heightSize;
		else if (heightMode == MeasureSpec.AT_MOST)
			height = Math.min(height, heightSize);
		setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
				Math.max(height, getSuggestedMinimumHeight()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int innerWidth = getWidth() - left - getPaddingRight();
		int innerHeight = getHeight() - top - getPaddingBottom();
		prepareItems(innerWidth);
		int step = itemHeight;
		int half = slotViews.length / 2;
		int currentTop = top + (innerHeight - step) / 2 + scrollOffset;
		canvas.save();
		canvas.clipRect(left, top, left + innerWidth, top + innerHeight);
		for (int slot = 0; slot < slotViews.length; slot++) {
			View view = slotViews[slot];
			if (slotIndexes[slot] < 0)
				continue;
			view.layout(0, 0, innerWidth, view.getMeasuredHeight());
			int itemTop = currentTop + (slot - half) * step + (step - view.getMeasuredHeight()) / 2;
			canvas.save();
			canvas.translate(left, itemTop);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			lastTouchY += dy;
			dragBy(dy);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag of more than half an item settles on the next one.
			int step = itemHeight;
			int offset = scrollOffset;
			scrollOffset = 0;
			if (offset > step / 2)
				setCurrentItem(currentItem - 1);
			else if (offset < -step / 2)
				setCurrentItem(currentItem + 1);
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Moves the strip by dy pixels; each full item height moves the current item by one, up the
	 * list when dragging down.
	 */
	private void dragBy(int dy) {
		int step = itemHeight;
		scrollOffset += dy;
		int steps = scrollOffset / step;
		if (steps != 0) {
			scrollOffset -= steps * step;
			setCurrentItem(currentItem - steps);
		}
		if (!cyclic) {
			// No dragging past either end.
			if ((currentItem == 0 && scrollOffset > 0)
					|| (currentItem == viewAdapter.getItemsCount() - 1 && scrollOffset < 0))
				scrollOffset = 0;
		}
		invalidate();
	}
}
