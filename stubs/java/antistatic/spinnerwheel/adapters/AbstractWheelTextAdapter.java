/*
 * Stand-in for the android-spinnerwheel library, which no registry serves: a wheel adapter whose
 * items are an inflated layout (or a plain TextView) with getItemText(index) set into a TextView
 * in it.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/**
	 * As the item resource: each item is a plain TextView. As the text resource: the item view
	 * itself is the TextView.
	 */
	public static final int NO_RESOURCE = 0;

	private static final int DEFAULT_TEXT_SIZE_SP = 20;
	private static final int DEFAULT_PADDING_DP = 6;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, NO_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : createView(parent);
		findTextView(view).setText(getItemText(index));
		return view;
	}

	private View createView(ViewGroup parent) {
		if (itemResourceId != NO_RESOURCE)
			return inflater.inflate(itemResourceId, parent, false);
		TextView textView = new TextView(context);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (DEFAULT_PADDING_DP * density);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
		textView.setPadding(padding, padding, padding, padding);
		// A TextView with no layout params fails in setText once it has been laid out.
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return textView;
	}

	private TextView findTextView(View view) {
		return (TextView) (itemTextResourceId != NO_RESOURCE ? view.findViewById(itemTextResourceId) : view);
	}
}
