/*
 * Robolectric tests of the saved contact list opened from the Mine page, with billing shadowed by
 * PaidBilling so the pay dialog's unlock succeeds. Contacts are added and counted through
 * UserRequest straight against the server, independent of the screen. The list is opened through
 * the pay step and compared as a "name date|name date" string. The tests cover opening a contact's
 * result, edit mode where a row edits the birthday and the delete icon removes a contact, and edit
 * mode ending once the input is left.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.velritor.shenshu.activitys.CalculationActivity;
import com.velritor.shenshu.activitys.MineActivity;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.fragment.CalculationBirthday1Fragment;
import com.velritor.shenshu.fragment.CalculationResultFragment;
import com.velritor.shenshu.fragment.SaveListFragment;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.result.ContactsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The saved list (存档), paid like 我的神数. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidBilling.class, instrumentedPackages = "billing")
public class SaveListTest {

	/**
	 * The one-element array gives the listener lambda a flag it can set; the call blocks until the
	 * server has answered.
	 */
	private static void add(String name, String birthdt) {
		CalculationBean bean = new CalculationBean(birthdt);
		bean.name = name;
		boolean[] done = {false};
		UserRequest.contactAdd(bean, new MineTest.Listener(json -> done[0] = true));
		Ui.until(() -> done[0]);
	}

	/** From the 我的 page: pays, then waits until the list shows these rows. */
	private static ListView open(MineActivity mine, String rows) {
		// Every opening goes through the pay dialog, then waits for the list fragment and for the
		// rows to match, since rows arrive after the server answers.
		Ui.tap(mine, "save_shenshu_textview");
		MineTest.payDialog(mine).findViewById(R.id.unlock_textview).performClick();
		Ui.until(() -> MineTest.page(mine) instanceof SaveListFragment);
		ListView list = Ui.view(mine, "listview");
		Ui.until(() -> rows.equals(rows(list)));
		return list;
	}

	/** The rows on screen: "name date|name date". */
	private static String rows(ListView list) {
		// Only laid-out child rows are read; an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.name_info_textview)).getText())
					.append(" ").append(((TextView) row.findViewById(R.id.birth_info_textview)).getText());
		}
		return sb.toString();
	}

	private static void tapRow(ListView list, int i) {
		// Both the position and the id passed are i.
		list.performItemClick(list.getChildAt(i), i, i);
		Ui.idle(0);
	}

	private static int rightIcon(MineActivity mine) {
		// The id of the resource the icon was created from distinguishes the edit icon from the
		// finish icon.
		return shadowOf(Ui.<ImageView>view(mine, "topbar_right_imageview").getDrawable()).getCreatedFromResId();
	}

	/**
	 * Counts the server's contacts from a fresh contactlist answer, not from the screen.
	 */
	private static int serverCount() {
		ContactsResult result = new ContactsResult();
		boolean[] done = {false};
		UserRequest.contactlist(new MineTest.Listener(json -> {
			result.parse(json);
			done[0] = true;
		}));
		Ui.until(() -> done[0]);
		return result.contacts.size();
	}

	@Test
	public void listsOpensEditsAndDeletesContacts() {
		MineTest.login();
		add("张三", "1985-03-12");
		add("李四", "1992-11-30");
		MineActivity mine = MineTest.mine();
		ListView list = open(mine, "张三 1985-03-12|李四 1992-11-30");
		// Outside edit mode, the right button shows the edit icon.
		assertEquals(R.drawable.img_tr_edit, rightIcon(mine));

		// Outside edit mode, a row opens that contact's result; the fragment's calculationBean
		// argument carries row 1's date.
		tapRow(list, 1);
		assertTrue(MineTest.page(mine) instanceof CalculationResultFragment);
		assertEquals("1992-11-30", ((CalculationBean) MineTest.page(mine).getArguments().getSerializable("calculationBean")).birthdt);
		Ui.tap(mine, "topbar_left_imageview");
		// After back, the list view is looked up anew and must again hold two rows.
		ListView again = Ui.view(mine, "listview");
		Ui.until(() -> again.getChildCount() == 2);

		// edit mode: a tap opens the birthday input for that contact's date
		Ui.tap(mine, "topbar_right_imageview");
		// In edit mode the icon turns to finish and the delete icons show.
		assertEquals(R.drawable.img_tr_finish, rightIcon(mine));
		assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.del_imageview).getVisibility());
		tapRow(again, 0);
		assertTrue(MineTest.page(mine) instanceof CalculationBirthday1Fragment);
		Ui.<AbstractWheel>view(mine, "day_2_view").setCurrentItem(5);
		Ui.tap(mine, "key_imageview");
		Ui.until(() -> MineTest.page(mine) instanceof CalculationResultFragment);
		Ui.tap(mine, "topbar_left_imageview");

		// After the day wheel change, row 0 reads 1990-01-05 and row 1 is untouched.
		ListView edited = open(mine, "张三 1990-01-05|李四 1992-11-30");
		Ui.tap(mine, "topbar_right_imageview");
		// Deleting row 1 must remove it both from the screen and from the server.
		edited.getChildAt(1).findViewById(R.id.del_imageview).performClick();
		Ui.until(() -> "张三 1990-01-05".equals(rows(edited)));
		assertEquals(1, serverCount());

		// leaving the input ends edit mode: a later 算一算 offers the save and edits no contact
		tapRow(edited, 0);
		Ui.tap(mine, "back_imageview");
		// A new calculation started after leaving edit mode must still offer save and leave the
		// contact unchanged.
		CalculationActivity calculation = Calc.start();
		assertEquals(View.VISIBLE, Ui.view(calculation, "save_textview").getVisibility());
		Calc.dial(calculation, "20010203");
		Ui.tap(calculation, "key_imageview");
		Ui.until(() -> calculation.findViewById(R.id.life_number_textview) != null);
		open(mine, "张三 1990-01-05");
	}

	/** The top-right button toggles edit mode, and its icon follows; with nothing listed it stays off. */
	@Test
	public void editModeToggles() {
		MineTest.login();
		MineActivity mine = MineTest.mine();
		// With an empty list, the top-right tap must leave the edit icon in place.
		open(mine, "");
		Ui.tap(mine, "topbar_right_imageview");
		assertEquals(R.drawable.img_tr_edit, rightIcon(mine));

		// The contact is added on the server, then the list is reopened to show it.
		add("王五", "2001-07-08");
		Ui.tap(mine, "topbar_left_imageview");
		ListView list = open(mine, "王五 2001-07-08");
		View del = list.getChildAt(0).findViewById(R.id.del_imageview);
		// Delete icons stay GONE outside edit mode, and again after turning edit mode on and off.
		assertEquals(View.GONE, del.getVisibility());
		// on, then off again
		Ui.tap(mine, "topbar_right_imageview");
		Ui.tap(mine, "topbar_right_imageview");
		assertEquals(R.drawable.img_tr_edit, rightIcon(mine));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.del_imageview).getVisibility());
	}
}
