/*
 * Lets the user write a question with sex, age and photos, then posts it to the server. Photo
 * paths live in dataList, which the grid adapter shows; a "camera_default" entry stands for the
 * add-photo tile. The submit button runs wenwentijiao, which checks the form and then either sends
 * a plain GET through commit, or compresses the photos in HandlerImage and passes the multipart
 * parameters to push. Either way, success opens ActivityMyWenWenOk and closes this screen.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.MyGridView;
import com.ixvonix.yayibao.util.HttpUtil;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrivel.photosel.adapter.GridImageAdapter;
import com.zalrivel.photosel.multiimagechooser.SelectPhotoActivity;
import com.zalrivel.photosel.multiimagechooser.ShowSelectSingleImageActivity;
import com.zalrivel.photosel.util.PictureUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要问问
 * 
 */
public class ActivityMyWenWen extends BaseActivity implements View.OnClickListener {

	private LinearLayout rb_man;
	private LinearLayout rb_woman;
	private EditText et_context;
	private EditText et_age;
	private MyGridView gridView;
	/**
	 * Photo paths shown in the grid; the "camera_default" entry marks the add-photo tile and is
	 * skipped when uploading.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private GridImageAdapter gridImageAdapter;
	/** 从拍照与选择窗口事件 */
	private static final int GET_PHOTO_CODE = 100;
	/**
	 * Size the grid may reach before the add tile is dropped after a delete; initUI lowers it by
	 * the caller's count.
	 */
	private int MAX = 9;
	/**
	 * Directory on external storage where compressed copies of the photos are written before
	 * upload.
	 */
	private String targetPath = Environment.getExternalStorageDirectory().getPath() + "/TakePhotoCaches/";
	/**
	 * Sex sent with the question; it starts as "男" to match rb_man being selected in init.
	 */
	private String s_sex = "男";

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_my_wenwen);
		setTitle("我要问问");
		// The caller's "count" extra is subtracted from 9; for example, count 3 leaves MAX at 6,
		// and with no extra it stays 9.
		MAX = MAX - getIntent().getIntExtra("count", 0);
		init();
		initListener();
	}

	@Override
	public void regUIEvent() {
		rb_man.setOnClickListener(this);
		rb_woman.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wenwen_man:
			rb_man.setSelected(true);
			rb_woman.setSelected(false);
			s_sex = "男";
			break;
		case R.id.wenwen_woman:
			rb_man.setSelected(false);
			rb_woman.setSelected(true);
			s_sex = "女";
			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in order, and the first failure shows its toast and stops: content present, at
	 * least 10 characters after trimming, age present, and age from 1 to 119. For example, age
	 * "120" is rejected and "119" passes.
	 */
	public void wenwentijiao(View v) {

		if (checkEditContentIsNull(et_context)) {
			showToatWithShort("请输入内容！");
		} else if (et_context.getText().toString().trim().length() < 10) {
			showToatWithShort("至少输入10个中文字！");
		} else if (checkEditContentIsNull(et_age)) {
			showToatWithShort("请输入年龄！");
		} else if (Integer.valueOf(et_age.getText().toString().trim()) <= 0
				|| Integer.valueOf(et_age.getText().toString().trim()) >= 120) {
			showToatWithShort("请输入正确的年龄！");
		} else {
			// A list of size 1 or less holds at most the placeholder, so the question goes without
			// images; when MAX is 1 the image path is taken anyway, even with nothing picked.
			if (MAX != 1 && dataList.size() <= 1) {
				commit();
			} else {
				new HandlerImage().execute();
			}
		}

	}

	private void commit() {
		showProgressDialog("", true);
		// This request carries no images. Success is the string "1" in "status", unlike push(),
		// which reads it as an int. The content is encoded, so "&", "#" or "+" in it stay text.
		String url = StringUtils.urlString1() + "question/question_post?" + "uid="
				+ getUsershare("session_id") + "&content="
				+ Uri.encode(et_context.getText().toString().trim()) + "&sex=" + s_sex + "&age="
				+ et_age.getText().toString().trim();

		System.out.println("url" + url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					dimissProgressDialog();
					{
						Log.e("info", json.toString());
						try {
							if (json.getString("status").trim().equals("1")) {
								Toast.makeText(getApplicationContext(), "提问成功！", Toast.LENGTH_SHORT).show();
								startActivity(ActivityMyWenWenOk.class);
								finish();
							} else {
								System.out.println("status" + json.getString("status"));
								Toast.makeText(getApplicationContext(),
										json.getString("status") + "," + "请重试！", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					dimissProgressDialog();
				}
			}
		});
	}

	public void cancel(View v) {
		finish();
	}

	private void init() {
		et_context = getEditText(R.id.wenwen_context);
		et_age = getEditText(R.id.wenwen_age);
		rb_man = getLinearLayout(R.id.wenwen_man);
		rb_woman = getLinearLayout(R.id.wenwen_woman);
		gridView = (MyGridView) findViewById(R.id.myGrid);

		// Seeds the grid with the add tile, so the user has something to tap before any photo
		// exists.
		dataList.add("camera_default");

		gridImageAdapter = new GridImageAdapter(this, dataList);
		gridView.setAdapter(gridImageAdapter);

		rb_man.setSelected(true);

	}

	/** 拍照与选择图片 */
	private void getPhotoIntent() {
		// The picker gets the current list and MAX, and it returns its new list under "dataList"
		// for GET_PHOTO_CODE.
		Intent intent = new Intent(getApplicationContext(), SelectPhotoActivity.class);
		intent.putExtra("dataList", dataList);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, GET_PHOTO_CODE);
	}

	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The placeholder opens the picker; a real photo opens a preview with request code
				// 300, whose result may ask to delete it.
				if (dataList.get(position).equals("camera_default")) {
					getPhotoIntent();
				} else {
					Intent intent = new Intent(getApplicationContext(), ShowSelectSingleImageActivity.class);
					intent.putExtra("path", dataList.get(position));
					startActivityForResult(intent, 300);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker's list replaces the current one in full; a missing list leaves the grid as it
		// was.
		if (requestCode == GET_PHOTO_CODE && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
			if (tDataList != null) {
				dataList.clear();
				dataList.addAll(tDataList);
				gridImageAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 300) {
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("del", false)) {
					// After a delete, the placeholder goes back to the end if there is room. For
					// example, with MAX 9 and nine entries, deleting one leaves 8, so the add tile
					// returns.
					dataList.remove(data.getStringExtra("path"));
					if (dataList.contains("camera_default")) {
						dataList.remove("camera_default");
					}
					if (dataList.size() < MAX) {
						dataList.add("camera_default");
					}
					gridImageAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	public void finish(View v) {
	}

	/**
	 * Reads the whole file into memory in 1000-byte chunks; returns null if the file is missing or
	 * a read fails.
	 */
	private byte[] getBytes(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			try {
				while ((n = fis.read(b)) != -1) {
					bos.write(b, 0, n);
				}
			} finally {
				fis.close();
			}
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Adds the same fields as commit to the image parts and sends them as a POST; unlike commit,
	 * success is an int status of 1, and a failure shows the server's "info" text.
	 */
	private void push(RequestParams params) {
		params.put("uid", getUsershare("session_id"));
		params.put("content", et_context.getText().toString().trim());
		params.put("sex", s_sex);
		params.put("age", et_age.getText().toString().trim());

		Log.e("params", params.toString());
		
		HttpUtil.getClient().post(StringUtils.urlString1() + "/question/question_post", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					try {
						Log.e("response", response.toString());
						if (response.getInt("status") == 1) {
							showToatWithShort("发布成功");
							
							// RESULT_OK with the launching intent goes back to whatever started
							// this screen for a result, before the finish screen opens.
							setResult(RESULT_OK,getIntent());
							startActivity(ActivityMyWenWenOk.class);
							finish();
						} else {
							showToatWithShort(response.getString("info"));
							System.out.println(response.getString("info"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				dimissProgressDialog();
			}

			// onStart shows a dialog that onFinish closes, so the dialog covers the request
			// whether it succeeds or fails.
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("发布中，请稍后……", true);
			}

		});

	}

	/**
	 * Compresses and reads the photos off the UI thread, then posts them from onPostExecute on the
	 * UI thread; its own dialog is closed just before push opens another.
	 */
	class HandlerImage extends AsyncTask<String, Void, RequestParams> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在发布,请稍后……", false);

		}

		@Override
		protected RequestParams doInBackground(String... params) {
			RequestParams p = new RequestParams();
			for (int i = 0; i < dataList.size(); i++) {
				// Placeholder entries are skipped, so only real paths become parts.
				if (!dataList.get(i).contains("camera_default")) {
					try {
						// Each part is named "image" plus its list position, for example image0
						// and image1. Each photo is compressed into targetPath before it is read.
						// A photo that cannot be read is left out, like one that cannot be compressed.
						byte[] bytes = getBytes(PictureUtil.compressImage(
								getApplicationContext(), new File(dataList.get(i)), targetPath, 60, false));
						if (bytes != null) {
							p.put("image" + i, new ByteArrayInputStream(bytes));
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
			return p;
		}

		@Override
		protected void onPostExecute(RequestParams param) {
			super.onPostExecute(param);
			dimissProgressDialog();
			push(param);

		}
	}

}
