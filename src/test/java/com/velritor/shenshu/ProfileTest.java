/*
 * Edits the profile through the 我的 page's edit fragments against the server. The first test sets
 * the gender on the server before the page opens, then edits the name, the sex and the avatar. The
 * avatar goes through the gallery and the CropImage screen, whose results are handed back by hand
 * through ShadowActivity. Finally a new splash start must reach the main screen. The second test
 * covers saving with nothing focused, a name another account holds, and typing on after sending.
 */
package com.velritor.shenshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velritor.shenshu.activitys.MainActivity;
import com.velritor.shenshu.activitys.MineActivity;
import com.velritor.shenshu.activitys.SplashActivity;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.fragment.NameEditFragment;
import com.velritor.shenshu.fragment.UserEditFragment;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Editing the profile (name, sex, avatar) from the 我的 page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void editsNameSexAndAvatar() throws Exception {
		MineTest.login();
		// changed on the server behind the app's back: the edit page shows it from info
		boolean[] done = {false};
		// Gender 2 is expected to show as 女 once the edit page has read the info back.
		UserRequest.editGender(2, new MineTest.Listener(json -> done[0] = true));
		Ui.until(() -> done[0]);
		MineActivity mine = MineTest.mine();
		Ui.tap(mine, "user_layout");
		Ui.until(() -> "女".equals(Ui.text(mine, "sex_textview")));

		Ui.tap(mine, "name_layout");
		// An empty name is refused with a toast, and the name page stays open.
		Ui.type(mine, "name_edittext", "");
		Ui.tap(mine, "topbar_right_imageview");
		Ui.toast("请输入昵称");
		// The nanoTime suffix keeps the new name from clashing with one taken by an earlier run.
		Ui.type(mine, "name_edittext", "新名字" + System.nanoTime() % 100000);
		// Reads back what the field holds, so later checks compare against the exact text sent.
		String name = Ui.text(mine, "name_edittext");
		Ui.tap(mine, "topbar_right_imageview");
		Ui.until(() -> MineTest.page(mine) instanceof UserEditFragment);
		Ui.until(() -> name.equals(Ui.text(mine, "name_textview")));

		Ui.tap(mine, "sex_layout");
		TextView male = Ui.view(mine, "male_textview");
		TextView female = Ui.view(mine, "female_textview");
		// Index 2 of the compound drawables is the right-hand one. It marks the selected sex: 女 at
		// first, and 男 after the tap.
		assertNotNull(female.getCompoundDrawables()[2]);
		Ui.tap(mine, "male_textview");
		assertNotNull(male.getCompoundDrawables()[2]);
		assertNull(female.getCompoundDrawables()[2]);
		Ui.tap(mine, "topbar_right_imageview");
		Ui.until(() -> MineTest.page(mine) instanceof UserEditFragment);
		Ui.until(() -> "男".equals(Ui.text(mine, "sex_textview")));

		// avatar: a 40x30 JPEG from the gallery, turned and cut square (30x30)
		Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.BLUE);
		// Written to the cache directory so a file Uri can stand in for the gallery's answer.
		File file = new File(mine.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picked.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		Ui.tap(mine, "head_layout");
		// The avatar choices open in a popup window, found through the application's shadow.
		PopupWindow popup = shadowOf(mine.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.pick_photo_view).performClick();
		ShadowActivity shadow = shadowOf(mine);
		ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Delivers the picked file to the 我的 screen as the gallery's result. That screen then
		// starts the crop screen for it.
		shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		// The crop screen is built by hand from the intent the 我的 screen started.
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		Ui.tap(cropImage, "rotateRight");
		Bitmap turned = ((BitmapDrawable) Ui.<ImageView>view(cropImage, "image").getDrawable()).getBitmap();
		// Turning right swaps the sides, so 40x30 becomes 30x40.
		assertEquals(30, turned.getWidth());
		assertEquals(40, turned.getHeight());
		Ui.tap(cropImage, "save");
		// Passes the crop screen's result code and intent back, as the system would on finishing.
		shadow.receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
		ImageView head = Ui.view(mine, "head_imageview");
		// A width of 30 shows that the saved avatar is the square cut.
		Ui.until(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 30);
		Ui.tap(mine, "topbar_left_imageview");
		assertEquals("昵称：" + name, Ui.text(mine, "name_textview"));
		assertEquals("性别：男", Ui.text(mine, "sex_textview"));
		// The id is spelled head_iamgeview in the layout; the avatar on the 我的 page is a separate
		// view from the edit page's.
		ImageView mineHead = Ui.view(mine, "head_iamgeview");
		Ui.until(() -> ((BitmapDrawable) mineHead.getDrawable()).getBitmap().getWidth() == 30);

		// the next start logs in under the new name
		SSUtils.setGuide(false, "is_guide");
		shadowOf(mine.getApplication()).clearNextStartedActivities();
		AccountJobsTest.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
	}

	@Test
	public void nameSavesWithoutFocusKeepsTheSentNameAndRefusesATakenOne() {
		// Two accounts: the first one's name is used later as the taken name.
		String taken = MineTest.login();
		String name = MineTest.login();
		MineActivity mine = MineTest.mine();
		Ui.tap(mine, "user_layout");
		// saved untouched: no view holds the focus
		Ui.tap(mine, "name_layout");
		// With nothing focused, saving still returns to the edit page.
		Ui.tap(mine, "topbar_right_imageview");
		Ui.until(() -> MineTest.page(mine) instanceof UserEditFragment);

		Ui.tap(mine, "name_layout");
		Ui.type(mine, "name_edittext", taken);
		Ui.tap(mine, "topbar_right_imageview");
		// A taken name keeps the user on the name page and leaves the stored account unchanged.
		Ui.toast("用户名已存在");
		assertTrue(MineTest.page(mine) instanceof NameEditFragment);
		assertEquals(name, LocalUserInfo.getInstance().getAcc());

		// typing on before the reply is handled: the name sent is the one kept
		Ui.type(mine, "name_edittext", name + "x");
		// Clicks the view directly so the save request goes out first. The typing that follows
		// happens before its reply is handled, and the stored name must be the one that was sent.
		Ui.view(mine, "topbar_right_imageview").performClick();
		Ui.type(mine, "name_edittext", "typed later");
		Ui.until(() -> MineTest.page(mine) instanceof UserEditFragment);
		assertEquals(name + "x", LocalUserInfo.getInstance().getAcc());
		assertEquals(name + "x", LocalUserInfo.getInstance().getUser().acc);
	}
}
