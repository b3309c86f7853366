/*
 * Robolectric tests of the calculation result screen. For fixed birthdays they open the result and
 * let its reveal run, then check the numbers shown, the circle and hexagram counts on the
 * nine-digit chart, and which chart lines are drawn at full or faint alpha. They also walk the
 * eight detail pages reached from the numbers and open the dialogs reached from chart digits and
 * lines. Expected texts are built from the server's JSON objects fetched through Calc.obj, so the
 * tests check wording and layout around that content rather than the content itself. The page,
 * title and dialog helpers wait until the "loading..." placeholder is replaced before they read
 * anything.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritor.shenshu.activitys.CalculationActivity;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.dialog.NineDetailDialog;
import com.velritor.shenshu.dialog.NineLineDialog;
import com.velritor.shenshu.views.CircleIV;
import com.velritor.shenshu.views.HexagramIV;
import com.velritor.shenshu.views.JazzyViewPager;
import com.velritor.shenshu.views.Line9View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The result, its detail pages and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	@Before
	public void setUp() {
		// Runs before each test, so every test here starts logged in through the MineTest helper.
		MineTest.login();
	}

	@Test
	public void sequenceEndsWithEveryNumberAndTheChart() {
		CalculationActivity a = Calc.open("19900517");
		// Checked before the reveal runs, so the later VISIBLE is shown to come from the sequence
		// and not from opening the screen.
		assertEquals(View.INVISIBLE, Ui.view(a, "info_layout").getVisibility());
		Ui.idle(30000);
		Calc.frames(a, 2500);
		assertEquals(View.VISIBLE, Ui.view(a, "info_layout").getVisibility());
		// 1+9+9+0+0+5+1+7 = 32 -> 3+2 = 5; day 17 -> 1+7 = 8; zeros: the year's 0 and the month's 0, talent 32
		// ends in no 0; month and day 0+5+1+7 = 13 -> 4; 05-17 lies in 04-21..05-20 -> 2.
		// Digits seen: 1,9,9,0,0,5,1,7, the day's 8, talent 3 and 2, zodiac 2, life 5: 4 and 6 are missing.
		String[] want = { "life_number_textview", "命数：5", "birthday_number_textview", "生日数：17/8",
				"zero_number_textview", "零的个数：2", "restricting_number_textview", "限制数：4", "talent_number_textview",
				"天赋数：32", "zodiac_number_textview", "星座数：2", "null_number_textview", "缺失数：46",
				"nature_number_textview", "先天数：19900517" };
		// want holds pairs, so it steps by two: want[i] is a view id and want[i + 1] its expected
		// text.
		for (int i = 0; i < want.length; i += 2) {
			assertEquals(want[i + 1], Ui.text(a, want[i]));
		}
		// Circled: the eight date digits (0 has no cell), the day's 8, the talent's 3 and 2, the zodiac's 2.
		int[] circles = { 0, 2, 2, 1, 0, 1, 0, 1, 1, 2 };
		// circles is indexed by digit, and entry 0 is never read. Worked for 19900517: digit 1
		// comes from 1990 and 17 (2), 2 from the talent 32 and the zodiac 2 (2), 9 from 1990 (2),
		// and 4 and 6 appear nowhere (0).
		for (int d = 1; d <= 9; d++) {
			CircleIV c = Ui.view(a, "circle_" + d + "_imageview");
			assertEquals("circle " + d, circles[d], c.getIndex());
			// A digit circled at least once is VISIBLE; 4 and 6, circled zero times, must be
			// INVISIBLE rather than GONE.
			assertEquals(circles[d] > 0 ? View.VISIBLE : View.INVISIBLE, c.getVisibility());
			HexagramIV h = Ui.view(a, "hexagram_" + d + "_imageview");
			// Only digit 5, the life number, carries one hexagram mark; every other digit has
			// none.
			assertEquals("hexagram " + d, d == 5 ? 1 : 0, h.getIndex());
		}
		Line9View lines = Ui.view(a, "line_9_view");
		// Once the sequence has run, the lines are no longer animating, so their alphas can be
		// read as final.
		assertEquals(false, lines.isAnim());
		wholeButThroughFourAndSix(lines);
	}

	/** Whole lines: 123, 789, 258, 159, 357 (ids 1, 3, 5, 7, 8); 4 and 6 missing break the others. */
	private static void wholeButThroughFourAndSix(Line9View lines) {
		// Each of the 12 lines is checked by its paint alpha: 255 for a whole line, 80 for a faint
		// one.
		for (int id = 1; id <= 12; id++) {
			boolean whole = id == 1 || id == 3 || id == 5 || id == 7 || id == 8;
			assertEquals("line " + id, whole ? 255 : 80, lines.getPainColor(id).getAlpha());
		}
	}

	private static String shownText(JSONObject o, String key) {
		// The expected text turns each tab into eight spaces, matching what the page shows.
		// org.json's optString gives an empty string for a missing key, so an absent field adds
		// nothing.
		return o.optString(key).replaceAll("\t", "        ");
	}

	/**
	 * Precondition: page p must already be the pager's current item, or the assert fails before
	 * anything is read. The text is the first child of that page's content_layout.
	 */
	static TextView page(CalculationActivity a, int p) {
		JazzyViewPager pager = Ui.view(a, "jazzy_pager");
		assertEquals(p, pager.getCurrentItem());
		ViewGroup content = pager.findViewFromObject(p).findViewById(R.id.content_layout);
		TextView tv = (TextView) content.getChildAt(0);
		// The page first shows "loading..."; waiting for it to change means the server's text has
		// arrived.
		Ui.until(() -> !tv.getText().toString().equals("loading..."));
		return tv;
	}

	/**
	 * Same current-item check as page(), but the title is read at once without waiting.
	 */
	static String title(CalculationActivity a, int p) {
		JazzyViewPager pager = Ui.view(a, "jazzy_pager");
		assertEquals(p, pager.getCurrentItem());
		return ((TextView) pager.findViewFromObject(p).findViewById(R.id.title_textview)).getText().toString();
	}

	@Test
	public void numbersOpenEightDetailPagesAndBackWalksOut() {
		CalculationActivity a = Calc.open("19900517");
		Ui.idle(30000);
		Ui.tap(a, "life_number_textview");
		// The query arguments use the numbers worked out for 19900517 in the first test: life 5,
		// talent 32, day 17, zodiac 2, and missing digits 4 and 6.
		JSONObject life = Calc.obj("lifepathnum", "id=5"), talent = Calc.obj("talentnum", "num=32");
		JSONObject day = Calc.obj("borndaynum", "day=17"), zodiac = Calc.obj("zodiacsignnum", "id=2");
		JSONObject miss4 = Calc.obj("missingnum", "id=4"), miss6 = Calc.obj("missingnum", "id=6");
		// want[p] is page p's text, in the order life, talent, birthday, zodiac, restricting,
		// missing, zero, nature. The label menu checked below follows the same order.
		String[] want = {
				"你的命数是5。命数是数字命理的第一核心数字，是我们生日计算中最重要的一个数字，它相当于一个人的灵魂。命数5的含义如下：\n\n"
						+ shownText(life, "role") + "\n" + shownText(life, "description"),
				"你的天赋数是32。命数5的天赋数组合32/5含义如下：\n\n" + shownText(talent, "description"),
				"你的生日数是17/8。" + shownText(day, "title") + "。含义如下：\n\n" + shownText(day, "description"),
				"你的星座数是2。含义如下：\n\n" + shownText(zodiac, "title") + "\n" + shownText(zodiac, "description") + "\n\n",
				"你的限制数是4。含义如下：\n\n" + shownText(Calc.obj("restrictingnum", "id=4"), "description"),
				"你的空缺数是4、6。含义如下：\n\n" + shownText(miss4, "title") + "\n\n" + shownText(miss4, "description") + "\n\n"
						+ shownText(miss6, "title") + "\n\n" + shownText(miss6, "description") + "\n\n",
				"你的神数命盘中有2个零。\n\n" + shownText(Calc.obj("zeronum", "id=0"), "description"),
				"你的先天数是19900517。\n\n" + shownText(Calc.obj("naturenum", "id=0"), "description") };
		// Even pages advance with rb_imageview and odd pages with topbar_right_imageview, so both
		// controls are shown to turn the page. On page 7 both are hidden, so no tap is made there.
		for (int p = 0; p < 8; p++) {
			assertEquals(want[p], page(a, p).getText().toString());
			assertEquals(p == 7 ? View.INVISIBLE : View.VISIBLE, Ui.view(a, "rb_imageview").getVisibility());
			assertEquals(p == 7 ? View.GONE : View.VISIBLE, Ui.view(a, "topbar_right_imageview").getVisibility());
			if (p < 7) {
				Ui.tap(a, p % 2 == 0 ? "rb_imageview" : "topbar_right_imageview");
			}
		}
		// There is one label per detail page. Clicking label 2 jumps straight to the birthday
		// page, titled "17/8".
		ViewGroup labels = Ui.view(a, "num_menu_layout");
		assertEquals(8, labels.getChildCount());
		labels.getChildAt(2).performClick();
		Ui.idle(0);
		assertEquals("17/8", title(a, 2));
		// The selected label is enlarged to 20 while the others stay at 16.
		assertEquals(20f, ((TextView) labels.getChildAt(2)).getTextSize(), 0.01f);
		assertEquals(16f, ((TextView) labels.getChildAt(7)).getTextSize(), 0.01f);

		// Back shows the result at once: the sequence has run and is not played again.
		Ui.tap(a, "topbar_left_imageview");
		assertEquals(View.VISIBLE, Ui.view(a, "info_layout").getVisibility());
		assertEquals("命数：5", Ui.text(a, "life_number_textview"));
		assertEquals(2, ((CircleIV) Ui.view(a, "circle_9_imageview")).getIndex());
		assertEquals(255, ((Line9View) Ui.view(a, "line_9_view")).getPainColor(1).getAlpha());
		// A second back leaves the result; year_1_view is looked up to show the birthday input is
		// back, and back_imageview there finishes the activity.
		Ui.tap(a, "topbar_left_imageview");
		Ui.view(a, "year_1_view");
		Ui.tap(a, "back_imageview");
		assertTrue(a.isFinishing());
	}

	/**
	 * Taps the chart a third of the way from the centre of one digit to another, on the line joining them
	 * (halfway, two lines may cross).
	 */
	static void tapBetween(CalculationActivity a, int d1, int d2) {
		View chart = Ui.view(a, "main_layout");
		// The tap point is 2/3 of d1's centre plus 1/3 of d2's, in chart coordinates. For example,
		// centres at x=0 and x=90 give x=30, a third of the way from d1.
		float[] at = new float[2];
		for (int d : new int[] { d1, d2 }) {
			View num = Ui.view(a, "num_" + d + "_imageview");
			int[] n = new int[2], c = new int[2];
			num.getLocationInWindow(n);
			chart.getLocationInWindow(c);
			float share = d == d1 ? 2 / 3f : 1 / 3f;
			// A digit's centre relative to the chart is the difference of their window positions
			// plus half the digit's size.
			at[0] += (n[0] - c[0] + num.getWidth() / 2f) * share;
			at[1] += (n[1] - c[1] + num.getHeight() / 2f) * share;
		}
		// Only an ACTION_DOWN is dispatched; the callers expect a dialog to follow from that
		// alone.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		Ui.idle(0);
	}

	/** The shown dialog's title and text, once the server has answered; then it is closed. */
	static String[] shownDialog() {
		String[] shown = shownOpen();
		// Closing the dialog lets the next tap in a caller's loop be read from its own dialog.
		Calc.dialog().dismiss();
		Ui.idle(0);
		return shown;
	}

	/** The shown dialog's title and text, once the server has answered; it stays open. */
	private static String[] shownOpen() {
		Dialog d = Calc.dialog();
		// Asserting the dialog is showing first makes a tap that opened nothing fail here, not in
		// the wait.
		assertTrue(d.isShowing());
		TextView title = Calc.in(d, "title_textview");
		// The description is read after the title has left "loading...", on the assumption that
		// both are filled by the same answer.
		Ui.until(() -> !title.getText().toString().equals("loading..."));
		return new String[] { title.getText().toString(), Calc.<TextView>in(d, "des_textview").getText().toString() };
	}

	@Test
	public void shareAsksTheUrlAndShares() {
		CalculationActivity a = Calc.open("19900517");
		Ui.idle(30000);
		// The count is taken before the tap, so exactly one new toast is required.
		int toasts = ShadowToast.shownToastCount();
		Ui.tap(a, "topbar_right_imageview");
		// The wait ends only when a showing dialog holds the share icons, so an earlier dialog is
		// not mistaken for the share sheet.
		Ui.until(() -> Calc.dialog() != null && Calc.dialog().isShowing() && Calc.dialog().findViewById(R.id.douban_imageview) != null);
		Dialog d = Calc.dialog();
		// Sharing to this target must toast "分享成功" and close the sheet.
		Calc.in(d, "sina_blog_imageview").performClick();
		Ui.toast("分享成功");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(d.isShowing());
	}

	@Test
	public void eachNumberOpensItsOwnPage() {
		// 1+9+9+1+0+5+1+3 = 29 -> 11 -> 11/2, a master number; day 13 -> 13/4; 05-13 -> 2; 0+5+1+3 = 9;
		// one zero; missing: 6, 7, 8 (the sum 29 brings 2 and 9, 11 brings 1, 1 and 2, the day 4).
		CalculationActivity a = Calc.open("19910513");
		Ui.idle(30000);
		// numbers[p] is the number whose tap should open detail page p; titles and pictures follow
		// the same order.
		String[] numbers = { "life_number_textview", "talent_number_textview", "birthday_number_textview",
				"zodiac_number_textview", "restricting_number_textview", "null_number_textview", "zero_number_textview",
				"nature_number_textview" };
		String[] titles = { "11/2", "29", "13/4", "2", "9", "6、7、8", "1", "19910513" };
		int[] pictures = { R.drawable.img_incised_life, R.drawable.img_incised_talent, R.drawable.img_incised_birthday,
				R.drawable.img_incised_zodiac, R.drawable.img_incised_restricting, R.drawable.img_incised_miss,
				R.drawable.img_incised_zero, R.drawable.img_incised_nature };
		// Every number is tapped from the result screen. It must land on its own page index, show
		// that page's picture and enlarge that page's label.
		for (int p = 0; p < 8; p++) {
			Ui.tap(a, numbers[p]);
			assertEquals(titles[p], title(a, p));
			ImageView picture = Ui.view(a, "img_imageview");
			assertEquals(pictures[p], shadowOf(picture.getDrawable()).getCreatedFromResId());
			TextView label = (TextView) ((ViewGroup) Ui.view(a, "num_menu_layout")).getChildAt(p);
			assertEquals(20f, label.getTextSize(), 0.01f);
			if (p == 0) {
				// The life page for 11/2 is compared against the lifepathnum object with id=10,
				// plus the master-number paragraph and a "命数 11/2" heading.
				JSONObject life = Calc.obj("lifepathnum", "id=10");
				assertEquals("你的命数是11/2。命数是数字命理的第一核心数字，是我们生日计算中最重要的一个数字，它相当于一个人的灵魂。"
						+ "你的命数是卓越数（11、22、33、44），这是一类肩负着特殊使命的人。卓越数也叫大师数，命数带有双重力量，"
						+ "也同时要承担双重需要。卓越数的人要比单数命数的人经历更多的纠结矛盾，甚至要在磨难中历练。命数11/2的含义如下：\n\n"
						+ "命数 11/2\n" + shownText(life, "role") + "\n" + shownText(life, "description"), page(a, 0).getText().toString());
			} else if (p == 1) {
				assertEquals("你的天赋数是29。卓越命数11的天赋数组合为29/11的含义如下：\n\n"
						+ shownText(Calc.obj("talentnum", "num=29"), "description"), page(a, 1).getText().toString());
			}
			// Back returns to the result, so the next number is tapped from there.
			Ui.tap(a, "topbar_left_imageview");
		}
	}

	@Test
	public void noMissingNumberIsSaid() {
		// 1987-06-25: digits 1,9,8,7,0,6,2,5, day 2+5 = 7, talent 38, zodiac 4, 38 -> 11 -> 1, 1, 2: none is missing.
		CalculationActivity a = Calc.open("19870625");
		Ui.idle(30000);
		// With nothing missing, the label reads 无. Page 5 then uses missingnum id=10 and drops the
		// "你的空缺数" prefix, starting with a bare newline.
		assertEquals("缺失数：无", Ui.text(a, "null_number_textview"));
		Ui.tap(a, "null_number_textview");
		assertEquals("无", title(a, 5));
		JSONObject none = Calc.obj("missingnum", "id=10");
		assertEquals("\n" + shownText(none, "title") + "\n\n" + shownText(none, "description") + "\n\n", page(a, 5).getText().toString());
	}

	@Test
	public void chartDigitsAndLinesOpenDialogsTellingWhatTheChartHasAndLacks() {
		// 2000-01-01: circled 2, 0, 0, 0, 0, 1, 0, 1 (nature), 0 and 4 (talent 04), 1 (zodiac); hexagram 4 (life).
		CalculationActivity a = Calc.open("20000101");
		Ui.idle(30000);
		// has is indexed by digit; true only for 1, 2 and 4, the digits circled or marked for
		// 2000-01-01.
		boolean[] has = { false, true, true, false, true, false, false, false, false, false };
		// lines[id - 1] lists the digits of energyline id; the last four lines join two digits
		// only.
		int[][] lines = { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 }, { 1, 4, 7 }, { 2, 5, 8 }, { 3, 6, 9 }, { 1, 5, 9 },
				{ 3, 5, 7 }, { 2, 4 }, { 6, 8 }, { 2, 6 }, { 4, 8 } };
		for (int id = 1; id <= 12; id++) {
			int[] line = lines[id - 1];
			JSONObject o = Calc.obj("energyline", "id=" + id);
			String name = "", missing = "", docs = "";
			for (int k = 0; k < line.length; k++) {
				name += line[k];
				if (!has[line[k]]) {
					missing += (missing.isEmpty() ? "" : "、") + line[k];
					docs += o.optString("miss" + (k + 1) + "_doc") + "\n\n";
				}
			}
			// Only the first two digits locate the tap; a third of the way from the first keeps
			// clear of crossing lines.
			tapBetween(a, line[0], line[1]);
			String want = missing.isEmpty() ? "你的神数命盘中已经具备" + name + "连线\n\n" + o.optString("description")
					: "你的神数命盘中不具备" + name + "连线，缺少数字" + missing + "。\n\n" + docs;
			assertArrayEquals("line " + id, new String[] { o.optString("title"), want }, shownDialog());
		}
		// These are id and opening-sentence pairs: 1 circled three times, 3 absent, and 4 circled
		// once plus marked once by the hexagram.
		String[] digits = { "1", "你的神数命盘中数字1被圈出3次。", "3", "你的神数命盘中缺少数字3。", "4",
				"你的神数命盘中数字4被圈出1次，在生命数字4的计算中被六芒星标记1次。" };
		for (int i = 0; i < digits.length; i += 2) {
			JSONObject o = Calc.obj("numab", "id=" + digits[i]);
			Ui.tap(a, "num_" + digits[i] + "_imageview");
			assertArrayEquals(new String[] { o.optString("title"), digits[i + 1] + "\n\n" + shownText(o, "description") },
					shownDialog());
		}
	}

	@Test
	public void chartLinesFollowTheLatestNumbers() {
		// The view is built on its own with no activity, so setLine and draw are tested directly.
		Line9View chart = new Line9View(RuntimeEnvironment.getApplication(), null);
		// The array is indexed by digit with entry 0 unused; all nine digits are present here.
		chart.setLine(new int[] { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1 });
		chart.setAnim(false);
		Calc.Record canvas = new Calc.Record();
		chart.draw(canvas);
		assertEquals(20, canvas.lines);
		assertEquals(255, chart.getPainColor(2).getAlpha());
		// the same chart given new numbers, 4 and 6 gone: still whole, and the lines through them faint
		chart.setLine(new int[] { 0, 1, 1, 1, 0, 1, 0, 1, 1, 1 });
		canvas = new Calc.Record();
		chart.draw(canvas);
		// The draw count stays at 20 after 4 and 6 are cleared, so broken lines are still drawn
		// and differ only in alpha.
		assertEquals(20, canvas.lines);
		wholeButThroughFourAndSix(chart);
	}

	@Test
	public void chartDialogsKeepWhatTheyTellWhenRebuilt() {
		// a rotation, or a restored process, rebuilds a shown dialog from its saved state; a bare screen
		// hosts them here (the result screen itself starts over from the birthday input)
		CalculationBean bean = new CalculationBean("2000-01-01");
		// Only digits 1 and 2 are flagged present in this line dialog's array.
		NineLineDialog line = new NineLineDialog(bean, new int[] { 0, 1, 1, 0, 0, 0, 0, 0, 0, 0 });
		line.setmId(1);
		NineDetailDialog digit = new NineDetailDialog(bean, 1, 1);
		digit.setmId(4);
		for (DialogFragment dialog : new DialogFragment[] { line, digit }) {
			// Each dialog gets a fresh host, so the first dialog's recreation cannot leave state
			// for the second.
			ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
			dialog.show(host.get().getSupportFragmentManager(), "");
			Ui.idle(0);
			String[] shown = shownOpen();
			// Recreating the host rebuilds the shown dialog from saved state; the reread title and
			// text must match those taken before.
			host.recreate();
			Ui.idle(0);
			assertArrayEquals(shown, shownOpen());
		}
	}
}
