/*
 * Stand-in for the android-spinnerwheel library, which no registry serves: supplies a wheel's
 * items as views.
 */
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * @param convertView a view this adapter returned before, to reuse, or null
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
