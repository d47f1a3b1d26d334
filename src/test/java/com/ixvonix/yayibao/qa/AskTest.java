/*
 * Robolectric tests drive the question form and the photo chooser screens, and check what reaches
 * the fake server's questions table. Screens started for a result are built from the captured
 * intent. answer hands a finished screen's result code and intent back to the screen that launched
 * it, in place of the system's own result delivery. Photos are small real JPEG files written under
 * the public DCIM directory, so the chooser's folder scan has something to list.
 */
package com.ixvonix.yayibao.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityMyWenWen;
import com.ixvonix.yayibao.activity.ActivityMyWenWenOk;
import com.ixvonix.yayibao.activity.ActivityWenWen;
import com.zalrivel.photosel.multiimagechooser.AlbumActivity;
import com.zalrivel.photosel.multiimagechooser.GetAllImageForder;
import com.zalrivel.photosel.multiimagechooser.SelectPhotoActivity;
import com.zalrivel.photosel.multiimagechooser.ShowSelectSingleImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Asking: the form with photos through the chooser, and the symptom page's form. */
public class AskTest extends QaTest {

	static File photo(String folder, String name) throws Exception {
		// The folder name is what the album list shows, as the Trip case checks.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
		dir.mkdirs();
		File f = new File(dir, name);
		// A blank 40×30 RGB image is encoded, so the file is a valid JPEG.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	static void fill(ActivityMyWenWen a, String content) {
		((EditText) a.findViewById(R.id.wenwen_context)).setText(content);
		((EditText) a.findViewById(R.id.wenwen_age)).setText("30");
	}

	/** taps a cell of the form's photo grid; returns the screen it starts, built from that intent */
	static <T extends Activity> T tapCell(ActivityMyWenWen a, int i, Class<T> c) {
		GridView g = (GridView) a.findViewById(R.id.myGrid);
		// Cell i's view is passed, with both position and id set to i.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		// peek leaves the intent in the queue, so answer can take it later with getNext.
		Intent next = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	static void answer(Activity from, Activity to) {
		// This takes the launcher's next started-for-result intent and delivers the finished
		// screen's result code and data against it.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	@Test
	public void askWithoutPhotosStoresItAndShowsTheFinishScreen() throws Exception {
		JSONObject me = login();
		ActivityMyWenWen a = Robolectric.buildActivity(ActivityMyWenWen.class).setup().get();
		// Submitting with no content is refused with a toast.
		click(a, R.id.wenwen_tijiao);
		assertEquals("请输入内容！", toast());

		// The content includes & and ?, and the test expects it stored unchanged.
		fill(a, "牙齿遇冷酸痛已经一个月了 & 怎么办？");
		// Female is picked here. The photo test does not pick, and gets 男 stored.
		click(a, R.id.wenwen_woman);
		click(a, R.id.wenwen_tijiao);
		idleUntil(() -> a.isFinishing());
		JSONObject q = server.where("questions", "uid", me.getString("uid")).get(0);
		assertEquals("牙齿遇冷酸痛已经一个月了 & 怎么办？", q.getString("content"));
		assertEquals("女", q.getString("sex"));
		assertEquals("30", q.getString("age"));
		assertEquals(ActivityMyWenWenOk.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void askWithPhotosChosenDeletedAndPosted() throws Exception {
		JSONObject me = login();
		File p1 = photo("Camera", "p1.jpg");
		File p2 = photo("Camera", "p2.jpg");
		ActivityMyWenWen a = Robolectric.buildActivity(ActivityMyWenWen.class).setup().get();

		SelectPhotoActivity sel = tapCell(a, 0, SelectPhotoActivity.class);
		GridView grid = (GridView) sel.findViewById(R.id.myGrid);
		assertEquals(2, grid.getAdapter().getCount());
		// Positions 0 and 1 select both photos, and OK returns them to the form.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		click(sel, R.id.ok_button);
		answer(sel, a);
		GridView cells = (GridView) a.findViewById(R.id.myGrid);
		assertEquals(3, cells.getAdapter().getCount()); // two photos and the add cell

		String first = (String) cells.getAdapter().getItem(0);
		ShowSelectSingleImageActivity show = tapCell(a, 0, ShowSelectSingleImageActivity.class);
		click(show, R.id.qa_delete);
		answer(show, a);
		assertEquals(2, cells.getAdapter().getCount());

		fill(a, "这两颗牙需要拔掉吗请医生看看照片");
		click(a, R.id.wenwen_tijiao);
		idleUntil(() -> a.isFinishing());
		assertEquals(ActivityMyWenWenOk.class.getName(), started(a).getComponent().getClassName());
		JSONObject q = server.where("questions", "uid", me.getString("uid")).get(0);
		// One of the two chosen photos was deleted, so one image is posted.
		assertEquals(1, q.getJSONArray("image").length());
		assertEquals("男", q.getString("sex"));
		assertEquals(true, Arrays.asList(p1.getPath(), p2.getPath()).contains(first));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void albumsListFoldersAndPassTheChoiceBack() throws Exception {
		File p = photo("Trip", "t1.jpg");
		Intent in = new Intent().putExtra("dataList", new ArrayList<String>(Arrays.asList("camera_default")))
				.putExtra("maxSel", 9);
		SelectPhotoActivity sel = Robolectric.buildActivity(SelectPhotoActivity.class, in).setup().get();
		// The button handler is called directly, with no view.
		sel.album(null);
		Intent toFolders = shadowOf(sel).peekNextStartedActivityForResult().intent;
		GetAllImageForder folders = Robolectric.buildActivity(GetAllImageForder.class, toFolders).setup().get();
		ListView lv = (ListView) folders.findViewById(R.id.lv_datas);
		// The folder scan is asynchronous, so the test waits for the one folder to be listed and
		// the progress view to be hidden.
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1
				&& folders.findViewById(R.id.progress).getVisibility() != android.view.View.VISIBLE);
		assertEquals("Trip", text(lv.getAdapter().getView(0, null, lv), R.id.tv_fname));
		lv.performItemClick(null, 0, 0);
		Intent toAlbum = shadowOf(folders).peekNextStartedActivityForResult().intent;
		// maxSel is passed on from the chooser, through the folder list, to the album.
		assertEquals(9, toAlbum.getIntExtra("maxSel", 0));
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum).setup().get();
		((GridView) album.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
		click(album, R.id.ok_button);
		answer(album, folders);
		answer(folders, sel);
		// The chosen photo comes first, ahead of the entry that was already in dataList.
		assertEquals(Arrays.asList(p.getPath(), "camera_default"),
				(ArrayList<String>) shadowOf(sel).getResultIntent().getSerializableExtra("dataList"));
	}

	@Test
	public void symptomFormPostsTitleContentAndPicture() throws Exception {
		ActivityWenWen a = Robolectric.buildActivity(ActivityWenWen.class).setup().get();
		((EditText) a.findViewById(R.id.wenwen_title)).setText("牙龈出血");
		((EditText) a.findViewById(R.id.wenwen_content)).setText("刷牙时出血");
		click(a, R.id.wenwen_commit);
		idleUntil(() -> "请先登录".equals(toast())); // logged out: the server's answer to the empty uid
		assertNull(server.find("questions", "title", "牙龈出血"));

		login();
		a = Robolectric.buildActivity(ActivityWenWen.class).setup().get();
		((EditText) a.findViewById(R.id.wenwen_title)).setText("牙龈出血");
		((EditText) a.findViewById(R.id.wenwen_content)).setText("刷牙时出血");
		click(a, R.id.iv_image);
		// Picking a picture is simulated by returning RESULT_OK with the file's URI as data.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo("Camera", "s.jpg"))));
		click(a, R.id.wenwen_commit);
		idleUntil(() -> "问题提交成功".equals(toast()));
		JSONObject q = server.find("questions", "title", "牙龈出血");
		assertEquals("刷牙时出血", q.getString("content"));
		assertEquals(1, q.getJSONArray("image").length());
	}
}
