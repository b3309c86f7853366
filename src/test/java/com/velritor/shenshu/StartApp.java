/*
 * A manual runner rather than an assertion test. It starts the backend replacement, takes the
 * first launcher activity the package manager reports, and builds it with the launcher intent.
 * Each step from the taps property acts on the current activity, or on a showing dialog holding
 * that view id. settle() then runs the screen, swaps in any activity it started and prints the
 * visible view tree. The activity variable is replaced after every step, so later steps reach the
 * screen the previous one led to.
 */
package com.velritor.shenshu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: starts the backend replacement, then the app under Robolectric from the
 * launcher its manifest names, and prints each screen a user sees. -Dtaps=id,id,... taps those
 * views one after another; "swipe" turns a pager's page, id=text types into a field, id@0.2 touches a view at
 * that fraction of its height (e.g. -Dtaps=swipe,swipe,swipe,now_ex_imageview). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Ui.server();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if no activity answers the launcher intent.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(first, main).setup().get();
		activity = settle(activity);
		// With the property unset, split gives one empty entry, which is skipped.
		String taps = System.getProperty("taps", "");
		for (String id : taps.split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			// Only plain taps are printed with a "tap " prefix; swipes and typing print as given.
			System.out.println("\n>>> " + (id.equals("swipe") || id.contains("=") ? "" : "tap ") + id);
			if (id.contains("=")) {
				// The split is at the first '=', so the typed text may itself contain '='.
				Ui.type(activity, id.substring(0, id.indexOf('=')), id.substring(id.indexOf('=') + 1));
				continue;
			}
			if (id.equals("swipe")) {
				// This is the first ViewPager in depth-first order, or null if the screen has
				// none.
				ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			} else if (id.contains("@")) {
				// a touch at that fraction of the view's height
				View v = Ui.view(activity, id.substring(0, id.indexOf('@')));
				float y = v.getHeight() * Float.parseFloat(id.substring(id.indexOf('@') + 1));
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
			} else {
				// A showing dialog with a view of that id takes the click; otherwise the tap goes
				// to the activity.
				Dialog dialog = ShadowDialog.getLatestDialog();
				int viewId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
				if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null) {
					dialog.findViewById(viewId).performClick();
				} else {
					Ui.tap(activity, id.trim());
				}
			}
			activity = settle(activity);
		}
	}

	/** Lets the screen run for a few seconds, follows any activity it starts, and prints it. */
	private Activity settle(Activity activity) throws InterruptedException {
		// There are 30 rounds of idling and a 100 ms sleep. Each round swaps in any activity the
		// current one started, so only the last screen reached is printed.
		for (int i = 0; i < 30; i++) {
			Ui.idle(200);
			Thread.sleep(100);
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity(classOf(next.getComponent().getClassName()), next).setup().get();
			}
		}
		System.out.println("\n=== " + activity.getClass().getSimpleName() + " ===");
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("--- dialog ---");
			print(dialog.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		return activity;
	}

	private static Class<? extends Activity> classOf(String name) {
		try {
			return Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Searches depth-first, v itself included, and returns the first view of that type, or null.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View v, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids with package byte 0x7f, the app's own resources, are named; NO_ID and framework
		// ids print without one.
		String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		String img = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? " [image]" : "";
		// A view with no id, text or image is not printed, but its children still are, one level
		// deeper.
		if (!id.isEmpty() || !text.isEmpty() || !img.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + img);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
