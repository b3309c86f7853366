/*
 * Stand-in for the android-spinnerwheel library, which no registry serves: a wheel of the whole
 * numbers minValue..maxValue, each shown through an optional String.format pattern.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	/**
	 * @param format a String.format pattern for the number, e.g. "%02d", or null for plain
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * @return the text of minValue + index, or null when index is outside the wheel
	 */
	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}
}
