/*
 * Robolectric tests of the settings page: the music and sound switches, the help, about and team
 * web pages, and the guide, plus checks that background music pauses and resumes with each
 * activity. Setup ends any BackgroundMusic left from earlier and registers the music asset with
 * ShadowMediaPlayer under a name matching how the app opens it. It also records the shadow of
 * every player created afterwards, and music() reads the newest one's state. Sound effects are
 * checked through a page's soundPool field, read by reflection.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.velritor.shenshu.activitys.BirthdayLocationActivity;
import com.velritor.shenshu.activitys.CalculationActivity;
import com.velritor.shenshu.activitys.LoginActivity;
import com.velritor.shenshu.activitys.MainActivity;
import com.velritor.shenshu.activitys.MineActivity;
import com.velritor.shenshu.activitys.SplashActivity;
import com.velritor.shenshu.activitys.ValueBookActivity;
import com.velritor.shenshu.activitys.WebViewActivity;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.fragment.CalculationReaultDetailFragment;
import com.velritor.shenshu.fragment.CalculationResultFragment;
import com.velritor.shenshu.fragment.GuideFragment;
import com.velritor.shenshu.music.BackgroundMusic;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** 系统设置 — music, sounds, help/about/team pages and the guide; music follows each screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The background music's players, newest last. */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/**
	 * The players list is fresh for each test instance, and the create listener fills it. The last
	 * test's assertion that it holds one player shows all screens share one player.
	 */
	@Before
	public void noMusicYet() throws Exception {
		// the player outlives a test: start from none
		BackgroundMusic.getInstance(RuntimeEnvironment.getApplication()).end();
		// the app plays the asset bgmusic.ogg through a file descriptor of its own, which Robolectric
		// names by its number: name it by its offset instead, and make it a minute long
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// The key must equal the transform's output for the app's own descriptor: "asset@" plus
		// the asset's start offset. try-with-resources closes this descriptor once its offset is
		// read.
		try (AssetFileDescriptor music = RuntimeEnvironment.getApplication().getAssets().openFd("bgmusic.ogg")) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + music.getStartOffset()),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		// Only players created after this line are recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private State music() {
		// Throws IndexOutOfBoundsException if no player has been created yet.
		return players.get(players.size() - 1).getState();
	}

	private static int switchIcon(MineActivity mine, String id) {
		// Compound drawables come in the order left, top, right, bottom; index 2 is the switch
		// icon on the right.
		return shadowOf(Ui.<TextView>view(mine, id).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	/** The SoundPool a page plays its sounds on. */
	private static ShadowSoundPool sounds(Fragment page) throws Exception {
		// getDeclaredField looks only at the page's own class, so a page that inherits soundPool
		// would fail with NoSuchFieldException.
		java.lang.reflect.Field field = page.getClass().getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(page));
	}

	/** Opens the user's own result (paying for it), then its first detail page, and turns a page. */
	private static boolean pageTurnSounds(MineActivity mine) throws Exception {
		// It pays, opens the life detail, turns one page and records whether the page-turn sound
		// played. The two backs then return to the Mine page, so the caller can tap on.
		Ui.tap(mine, "my_shenshu_textview");
		MineTest.payDialog(mine).findViewById(R.id.unlock_textview).performClick();
		Ui.until(() -> MineTest.page(mine) instanceof CalculationResultFragment);
		Ui.tap(mine, "life_number_textview");
		Fragment detail = MineTest.page(mine);
		assertTrue(detail instanceof CalculationReaultDetailFragment);
		Ui.tap(mine, "topbar_right_imageview");
		boolean played = sounds(detail).wasResourcePlayed(R.raw.sound_book);
		Ui.tap(mine, "topbar_left_imageview");
		Ui.tap(mine, "topbar_left_imageview");
		return played;
	}

	@Test
	@Config(shadows = PaidBilling.class, instrumentedPackages = "billing")
	public void musicAndSoundSwitches() throws Exception {
		MineTest.login();
		// a returning user: 我的神数 opens the own result
		LocalUserInfo.getInstance().setRegist(false);
		MineActivity mine = MineTest.mine();
		// With sounds on, turning a page plays sound_book.
		assertTrue(pageTurnSounds(mine));
		Ui.tap(mine, "system_setup_textview");
		assertEquals(State.STARTED, music());
		assertEquals(R.drawable.img_on, switchIcon(mine, "music_textview"));
		assertEquals(R.drawable.img_on, switchIcon(mine, "sound_textview"));
		// This is the settings page's own pool, where the switch click sound is played.
		ShadowSoundPool click = sounds(MineTest.page(mine));

		// Music off ends the player and plays no click; music on starts it again and plays the
		// "on" click.
		Ui.tap(mine, "music_textview");
		assertEquals(State.END, music());
		assertEquals(R.drawable.img_off, switchIcon(mine, "music_textview"));
		assertFalse(click.wasResourcePlayed(R.raw.on));
		Ui.tap(mine, "music_textview");
		assertEquals(State.STARTED, music());
		assertEquals(R.drawable.img_on, switchIcon(mine, "music_textview"));
		assertTrue(click.wasResourcePlayed(R.raw.on));

		// With sound off, toggling music twice plays no click, yet the music still ends up
		// started.
		click.clearPlayed();
		Ui.tap(mine, "sound_textview");
		assertEquals(R.drawable.img_off, switchIcon(mine, "sound_textview"));
		Ui.tap(mine, "music_textview");
		Ui.tap(mine, "music_textview");
		assertFalse(click.wasResourcePlayed(R.raw.on));
		assertEquals(State.STARTED, music());
		Ui.tap(mine, "topbar_left_imageview");
		// The sound setting outlasts the settings page: a later page turn is silent.
		assertFalse(pageTurnSounds(mine));
	}

	@Test
	public void helpAboutTeamAndTheGuide() {
		MineTest.login();
		MineActivity mine = MineTest.mine();
		Ui.tap(mine, "system_setup_textview");
		// Each pair holds the view to tap and the base name of its asset page and title drawable.
		String[][] pages = {{"help_textview", "help"}, {"about_textview", "about"}, {"team_textview", "team"}};
		for (String[] page : pages) {
			Ui.tap(mine, page[0]);
			// The tap only records the intent, so the web activity is built from it by hand.
			Intent next = shadowOf(mine).getNextStartedActivity();
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
			ShadowWebView view = shadowOf((android.webkit.WebView) Ui.view(web, "webview"));
			assertEquals("file:///android_asset/" + page[1] + ".html", view.getLastLoadedUrl());
			int title = shadowOf(Ui.<android.widget.ImageView>view(web, "title_imageview").getDrawable()).getCreatedFromResId();
			// The title image must be the drawable named img_title_ plus the page's name.
			assertEquals(web.getResources().getIdentifier("img_title_" + page[1], "drawable", web.getPackageName()), title);
			Ui.tap(web, "topbar_left_imageview");
			assertTrue(web.isFinishing());
		}

		// the calculation guides have been seen
		SSUtils.isGuideCalculationBirthday();
		SSUtils.isGuideCalculationResult();
		SSUtils.isGuideCalculationDetail();
		// Jumping the guide to page 3 without smooth scrolling must hide the top bar and leave all
		// three guide flags true. now_ex_imageview then finishes the Mine screen.
		Ui.tap(mine, "guide_textview");
		assertTrue(MineTest.page(mine) instanceof GuideFragment);
		Ui.<android.support.v4.view.ViewPager>view(mine, "viewpager").setCurrentItem(3, false);
		Ui.idle(0);
		assertEquals(android.view.View.GONE, Ui.view(mine, "topbar").getVisibility());
		assertTrue(SSUtils.isGuideCalculationBirthday());
		assertTrue(SSUtils.isGuideCalculationResult());
		assertTrue(SSUtils.isGuideCalculationDetail());
		Ui.tap(mine, "now_ex_imageview");
		assertTrue(mine.isFinishing());
	}

	@Test
	public void musicPausesAndResumesWithEachScreen() {
		MineTest.login();
		MineActivity mine = MineTest.mine();
		Ui.tap(mine, "system_setup_textview");
		assertEquals(State.STARTED, music());
		Class<?>[] screens = {MineActivity.class, WebViewActivity.class, BirthdayLocationActivity.class, MainActivity.class,
				LoginActivity.class, CalculationActivity.class, ValueBookActivity.class, SplashActivity.class, CropImage.class};
		// Each screen is built and set up, then paused and resumed; the shared music must follow
		// with PAUSED then STARTED.
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) screen).setup();
			Ui.idle(0);
			c.pause();
			assertEquals(screen.getSimpleName(), State.PAUSED, music());
			c.resume();
			assertEquals(screen.getSimpleName(), State.STARTED, music());
		}
		// All these screens drive one player; none creates its own.
		assertEquals(1, players.size());
	}
}
