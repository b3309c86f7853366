/*
 * Launches the splash screen twice in one test. The first launch must show a four-page guide whose
 * dot row marks the current page, and its button must start the login screen and finish the
 * splash. The second launch, with nothing reset in between, must start login after the same wait,
 * and its guide is not checked.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velritor.shenshu.activitys.LoginActivity;
import com.velritor.shenshu.activitys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start from the launcher, as a user sees it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsGuideThenLoginAndLaterRunsGoStraightToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances main-looper time by 2500 ms before any guide view is looked up.
		Ui.idle(2500);
		ViewPager pager = Ui.view(splash, "viewpager");
		assertEquals(4, pager.getAdapter().getCount());
		LinearLayout dots = Ui.view(splash, "point_layout");
		assertEquals(4, dots.getChildCount());
		pager.setCurrentItem(3, false);
		Ui.idle(0);
		// Each dot must be an ImageView holding a ColorDrawable, or these casts throw.
		int current = ((ColorDrawable) ((ImageView) dots.getChildAt(3)).getDrawable()).getColor();
		int other = ((ColorDrawable) ((ImageView) dots.getChildAt(0)).getDrawable()).getColor();
		assertEquals(0x99000000, current);
		assertEquals(0x99ffffff, other);
		Ui.tap(splash, "now_ex_imageview");
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Ui.idle(2500);
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
