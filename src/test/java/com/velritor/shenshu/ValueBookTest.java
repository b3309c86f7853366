/*
 * Signs in, opens the main screen and touches the menu icon to start the value book. It then
 * checks the book's eleven-entry menu, the two guides shown on the first page opened, and each
 * page's text against the server's numab reply. It also checks the arrows and number labels on
 * each page, turning pages by label and by arrow, and that leaving pages releases their sound
 * pools. Pools replaces Robolectric's SoundPool shadow so the release calls are counted in a
 * static field.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritor.shenshu.activitys.MainActivity;
import com.velritor.shenshu.activitys.ValueBookActivity;
import com.velritor.shenshu.views.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** The value book, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ValueBookTest {

	/** Two of the menu's eleven entries, by their place: the first and the last (the digit 0). */
	private static final String[] ENTRIES = { "・神数的奥秘", "・数字0的原始含义" };
	/**
	 * PLACES[e] is the menu index of ENTRIES[e] and also the page it opens; page 10 is the last.
	 */
	private static final int[] PLACES = { 0, 10 };

	/** The text of page p, once the server has answered. */
	private static String page(ValueBookActivity a, int p) {
		JazzyViewPager pager = Ui.view(a, "jazzy_pager");
		assertEquals(p, pager.getCurrentItem());
		// Gets the page view the pager holds for item p; the first child of its content layout is
		// the page text.
		ViewGroup content = pager.findViewFromObject(p).findViewById(R.id.content_layout);
		TextView tv = (TextView) content.getChildAt(0);
		// Server replies arrive on other threads, so the text is polled until it leaves the
		// loading placeholder.
		Ui.until(() -> !tv.getText().toString().equals("loading..."));
		return tv.getText().toString();
	}

	private static void arrows(ValueBookActivity a, int p) {
		// On the last page (10), rb_imageview is INVISIBLE and topbar_right_imageview is GONE; on
		// any other page both are VISIBLE. The label of the current page has text size 20, as
		// getTextSize reports it in pixels, and every other label has 16.
		assertEquals(p == 10 ? View.INVISIBLE : View.VISIBLE, Ui.view(a, "rb_imageview").getVisibility());
		assertEquals(p == 10 ? View.GONE : View.VISIBLE, Ui.view(a, "topbar_right_imageview").getVisibility());
		ViewGroup labels = Ui.view(a, "num_menu_layout");
		for (int i = 0; i < labels.getChildCount(); i++) {
			assertEquals(i == p ? 20f : 16f, ((TextView) labels.getChildAt(i)).getTextSize(), 0.01f);
		}
	}

	/** Robolectric's sound pool, counting the pools let go. */
	@Implements(SoundPool.class)
	public static class Pools extends ShadowSoundPool {
		/**
		 * Static, so it counts over every SoundPool released while this shadow is active; nothing
		 * here resets it.
		 */
		static int released;

		@Implementation
		protected void release() {
			released++;
		}
	}

	@Test
	@Config(shadows = Pools.class)
	public void menuOpensEachPageAndPagesTurnToTheLast() {
		MineTest.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.idle(100);
		ImageView menu = Ui.view(main, "menu_imageview");
		// Only an ACTION_DOWN is sent, at x 10 and half the icon's height, and that alone must
		// start the next activity.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, menu.getHeight() * 0.5f, 0));
		Intent book = shadowOf(main).getNextStartedActivity();
		// Built from the intent the main screen started, so whatever that intent carries reaches
		// the book.
		ValueBookActivity a = Robolectric.buildActivity(ValueBookActivity.class, book).setup().get();
		Ui.idle(0);
		assertEquals(View.GONE, Ui.view(a, "topbar_right_imageview").getVisibility());
		for (int e = 0; e < ENTRIES.length; e++) {
			int i = PLACES[e];
			ViewGroup entries = Ui.view(a, "content_layout");
			assertEquals(11, entries.getChildCount());
			TextView entry = (TextView) entries.getChildAt(i);
			assertEquals(ENTRIES[e], entry.getText().toString());
			entry.performClick();
			Ui.idle(0);
			if (e == 0) {
				// the first page opened shows the page guide, then the pull guide, once
				CalculationTest.guide(a, R.drawable.img_guide_page);
				Ui.tap(a, "guide_layout");
				CalculationTest.guide(a, R.drawable.img_guide_pull);
				Ui.tap(a, "guide_layout");
			}
			CalculationTest.guide(a, 0);
			// The expected text is the description of the numab object whose id is the page index,
			// with each tab replaced by eight spaces.
			assertEquals(Calc.obj("numab", "id=" + i).optString("description").replaceAll("\t", "        "), page(a, i));
			arrows(a, i);
			// The top-left button goes from a page back to the menu, which the loop checks again
			// at its top.
			Ui.tap(a, "topbar_left_imageview");
		}
		((ViewGroup) Ui.view(a, "content_layout")).getChildAt(0).performClick();
		Ui.idle(0);
		((ViewGroup) Ui.view(a, "num_menu_layout")).getChildAt(7).performClick();
		Ui.idle(0);
		assertEquals(7, ((JazzyViewPager) Ui.view(a, "jazzy_pager")).getCurrentItem());
		arrows(a, 7);
		for (int p = 8; p <= 10; p++) {
			// Turns 7 to 8 with rb_imageview, 8 to 9 with topbar_right_imageview and 9 to 10 with
			// rb_imageview: even target pages use the first button, odd ones the second.
			Ui.tap(a, p % 2 == 0 ? "rb_imageview" : "topbar_right_imageview");
			page(a, p);
			arrows(a, p);
		}
		Ui.tap(a, "topbar_left_imageview");
		assertEquals(11, ((ViewGroup) Ui.view(a, "content_layout")).getChildCount());
		// each page left has let its sound pool go
		assertEquals(3, Pools.released);
		// From the menu, the same button finishes the activity.
		Ui.tap(a, "topbar_left_imageview");
		assertTrue(a.isFinishing());
	}
}
