/*
 * Stand-in for the android-spinnerwheel library, which no registry serves: a wheel of the whole
 * numbers minValue..maxValue, each shown through a String.format pattern.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	/**
	 * @param format a String.format pattern for the number, e.g. "%02d"
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * @return the text of minValue + index
	 */
	@Override
	public CharSequence getItemText(int index) {
		return String.format(format, minValue + index);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
