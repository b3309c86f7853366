package com.velritor.shenshu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velritor.shenshu.server.StubServer;
import com.velritor.shenshu.volleymanager.RequestManager;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: one backend replacement per JVM (the app reaches it through the
 * shenshu.server setting), and the waits and taps a user's steps need.
 */
public final class Ui {

	private Ui() {
	}

	/**
	 * Starts the backend replacement once per JVM, points the app at it and gives its URL. The
	 * setting, not a field, tells whether it runs: each Robolectric sandbox loads this class anew.
	 */
	public static synchronized String server() {
		if (System.getProperty(RequestManager.SERVER_PROPERTY) == null) {
			System.setProperty(RequestManager.SERVER_PROPERTY, StubServer.start(0).url());
		}
		return System.getProperty(RequestManager.SERVER_PROPERTY);
	}

	/** Runs the main looper, and lets time pass, until the condition holds (replies arrive on other threads). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main looper (delayed messages, animations). */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until a toast with the given text shows. */
	public static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static <T extends View> T view(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		T v = activity.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + idName + " in " + activity.getClass().getSimpleName());
		}
		return v;
	}

	public static void tap(Activity activity, String idName) {
		View v = view(activity, idName);
		if (!v.performClick()) {
			throw new AssertionError(idName + " has no click listener");
		}
		idle(0);
	}

	public static void type(Activity activity, String idName, String text) {
		// a user taps into the field before typing: it gets the focus
		shadowOf(activity).setCurrentFocus(view(activity, idName));
		Ui.<TextView>view(activity, idName).setText(text);
	}

	public static String text(Activity activity, String idName) {
		return Ui.<TextView>view(activity, idName).getText().toString();
	}
}
