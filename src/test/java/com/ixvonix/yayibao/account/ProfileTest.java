/*
 * Drives the profile screens under Robolectric and checks the records that server.find returns.
 * One test walks the avatar flow: the picture dialog, a gallery pick, then the upload confirmation
 * on leaving. It then checks the stored upload and the saved path. The other test edits the
 * nickname and the sex through alert dialogs on the change-info list. Both start from login(),
 * whose returned object supplies the id for server lookups. Activity results are handed back with
 * receiveResult, so each screen's result intent must be read before it is passed to the screen
 * waiting on it.
 */
package com.ixvonix.yayibao.account;

import static com.ixvonix.yayibao.account.AccountTest.next;
import static com.ixvonix.yayibao.account.AccountTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonix.yayibao.AppTest;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityChangeInfo;
import com.ixvonix.yayibao.activity.ActivityMyInfo;
import com.ixvonix.yayibao.activity.ActivityShouYe;
import com.ixvonix.yayibao.activity.SelectPicDialogActivity;
import com.ixvonix.yayibao.activity.UpLoadImg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** My profile: the stored profile, a new avatar uploaded, the text fields edited. */
public class ProfileTest extends AppTest {

	@Test
	public void newAvatarIsPickedAndUploaded() throws Exception {
		JSONObject u = login();
		// The signature is committed to the UserInfo preferences before the info screen is built,
		// so it is already there when the screen fills its fields.
		app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("sign", "天天刷牙").commit();
		ActivityMyInfo info = open(ActivityMyInfo.class, new Intent());
		assertEquals("小白", text(info, R.id.myinfo_nickname));
		assertEquals("天天刷牙", text(info, R.id.myinfo_qianming));

		click(info, R.id.myinfo_img);
		// next fetches the intent the avatar tap started; it is kept because it both builds the
		// dialog and later keys the dialog's result delivered back to the info screen.
		Intent toDialog = next(info, SelectPicDialogActivity.class);
		SelectPicDialogActivity dialog = open(SelectPicDialogActivity.class, toDialog);
		click(dialog, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started(dialog).getAction());
		// a CAMERA permission declared and not granted would make the capture throw on a device
		assertFalse(Arrays.asList(app().getPackageManager().getPackageInfo(app().getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.CAMERA));
		click(dialog, R.id.btn_pick_photo);
		Intent pick = started(dialog);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 20x20 PNG is written so that whatever reads the picked Uri gets decodable bytes
		// and the later upload has content; the quality argument is ignored for PNG.
		File png = new File(app().getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The dialog must finish once the gallery result arrives, and its own result intent is
		// forwarded to the info screen under the toDialog request.
		shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(dialog.isFinishing());
		shadowOf(info).receiveResult(toDialog, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

		click(info, R.id.myinfo_back);
		// Leaving after a new picture is expected to ask for confirmation through UpLoadImg
		// instead of closing at once.
		Intent ask = next(info, UpLoadImg.class);
		UpLoadImg up = open(UpLoadImg.class, ask);
		click(up, R.id.uploadimg_ok);
		// Only after the confirmation's RESULT_OK is delivered and the home screen is started is
		// the user's image field expected to name a non-empty upload.
		shadowOf(info).receiveResult(ask, Activity.RESULT_OK, shadowOf(up).getResultIntent());
		next(info, ActivityShouYe.class);
		String image = server.find("users", "id", u.getString("id")).getString("image");
		assertTrue(server.upload(image).length > 0);
		assertEquals(png.getPath(), app().getSharedPreferences("UserImage", Context.MODE_PRIVATE)
				.getString("path_ico", ""));
	}

	/**
	 * Asks the adapter for a fresh view of position i, so the text follows the adapter's current
	 * data even without a layout pass.
	 */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.myinfo_myinfo)).getText().toString();
	}

	@Test
	public void changeInfoSavesNicknameAndSex() throws Exception {
		JSONObject u = login();
		ActivityChangeInfo c = open(ActivityChangeInfo.class, new Intent());
		ListView list = (ListView) c.findViewById(R.id.changeinfo_list);
		assertEquals("小白", row(list, 1));
		// Position 1 is the nickname row; its alert's custom view is the EditText the new name is
		// typed into.
		list.performItemClick(null, 1, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("大白");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JSONObject stored = server.find("users", "id", u.getString("id"));
		// The server record and then the list row are awaited, so the saved preference is read
		// only once both changes have landed.
		idleUntil(() -> "大白".equals(stored.optString("nickname")));
		idleUntil(() -> "大白".equals(row(list, 1)));
		assertEquals("大白", app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("nickname", ""));

		// Position 4 is the sex row; choice item 1 shows as 女 in the row and is stored on the
		// server as "0", and the nickname saved before it is kept.
		list.performItemClick(null, 4, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idleUntil(() -> "女".equals(row(list, 4)));
		assertEquals("0", stored.getString("sex"));
		assertEquals("大白", stored.getString("nickname"));
	}
}
