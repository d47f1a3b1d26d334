/*
 * Shows the signed-in user's profile from the "UserInfo" preferences and lets them replace the
 * avatar or the background with a picked image. A picked image is only previewed and its path kept
 * in path_ico or path_bag. When the user leaves with such a path set, infoclick opens UpLoadImg
 * and records the next screen in Flags. A confirming result from UpLoadImg runs ChangeImage, which
 * compresses the images and posts them with the stored profile fields to modify_user. On success
 * it saves the paths in the "UserImage" preferences, so SetInfoImg later decodes those files from
 * disk instead of loading the stored URLs.
 */
package com.ixvonix.yayibao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.ixvonix.yayibao.activity.view.RoundImageView;
import com.androidquery.AQuery;
import com.valdalio.test.utils.GetImageCallBack;
import com.valdalio.test.utils.ImageUtil;
import com.valdalio.test.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixvonix.yayibao.util.HttpUtil;
import com.zalrivel.photosel.util.PictureUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyInfo extends BaseActivity implements
		View.OnClickListener {
	private RoundImageView myinfo_img;
	public ImageView myinfo_background;
	/**
	 * shared is pointed at UserInfo by initUI, SetInfoImg and GetMyInfo, but at UserImage after a
	 * successful upload; shared2 only ever holds UserImage.
	 */
	private SharedPreferences shared, shared2;
	/**
	 * Filled by GetMyInfo and sent as they are with every upload; uid holds the stored
	 * "session_id" value.
	 */
	private String sign, nickname, name, sex, uid;

	private Context context = this;
	/**
	 * Directory passed to PictureUtil.compressImage as the output location for the compressed
	 * copies made before upload.
	 */
	private String targetPath = Environment.getExternalStorageDirectory()
			.getPath() + "/yiyabao/TakePhotoCaches/";
	/**
	 * Paths of newly picked images; a non-null value means a change not yet uploaded, which makes
	 * both exit buttons in infoclick go through UpLoadImg.
	 */
	private String path_bag = null;
	private String path_ico = null;
	ByteArrayInputStream file_bag = null;
	ByteArrayInputStream file_ico = null;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_myinfo);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Runs first so the profile fields that ChangeImage sends are filled before any upload can
		// start.
		GetMyInfo();// 获取用户消息
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		shared = context.getSharedPreferences("UserInfo", MODE_PRIVATE);
		aq.id(R.id.myinfo_phone).text(shared
				.getString("phone", null));
		aq.id(R.id.myinfo_nickname).text(shared.getString(
				"nickname", null));
		aq.id(R.id.myinfo_name).text(shared.getString("name", null));
		aq.id(R.id.myinfo_qianming).text(shared.getString("sign",
				null));
		// A stored sex of "0" shows the woman icon; any other value, including a missing one,
		// shows the man icon.
		if ("0".equals(shared.getString("sex", null))) {
			aq.id(R.id.myinfo_flag).image(R.drawable.ico_woman);
		} else {
			aq.id(R.id.myinfo_flag).image(R.drawable.ico_man);
		}
		
		
	}

	@Override
	public void regUIEvent() {
		myinfo_img = (RoundImageView) findViewById(R.id.myinfo_img);
		myinfo_img.setOnClickListener(this);
		myinfo_background = (ImageView) findViewById(R.id.myinfo_background);
		myinfo_background.setOnClickListener(this);
		findViewById(R.id.myinfo_change_img).setOnClickListener(this);
		// SetInfoImg draws into both image views, so it is called only after they are looked up
		// above.
		SetInfoImg();//设置头像

	}

	/**
	 * 获取本地图像或网络图像
	 */
	private void SetInfoImg() {
		shared = getSharedPreferences("UserInfo", MODE_PRIVATE);
		shared2 = getSharedPreferences("UserImage", MODE_PRIVATE);
		// A non-empty path saved by an earlier successful upload makes the background decode
		// straight from that file; otherwise the URL stored under "background" in UserInfo is
		// loaded, with my_info_bag passed for both drawable arguments.
		if (shared2.getString("path_bag", "") != null&& !shared2.getString("path_bag", "").equals("")) {
			String path = shared2.getString("path_bag", "");
			FileInputStream fis = null;
			try {
				// If the file no longer exists, fis stays null, the exception is only printed, and
				// the decode below still runs.
				fis = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			myinfo_background.setImageBitmap(BitmapFactory.decodeStream(fis));
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			ImageUtil.loadImageByURL2(shared.getString("background", ""),
					myinfo_background, R.drawable.my_info_bag, R.drawable.my_info_bag,
					1080, 1920, context);
		}
		// Same choice for the avatar: a saved local path wins, else the "image" URL from UserInfo
		// is loaded with hear_ico for both drawable arguments.
		if (shared2.getString("path_ico", "") != null
				&& !shared2.getString("path_ico", "").equals("")) {
			String path = shared2.getString("path_ico", "");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			myinfo_img.setImageBitmap(BitmapFactory.decodeStream(fis));
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			ImageUtil.loadImageByURL2(shared.getString("image", ""),
					myinfo_img, R.drawable.hear_ico, R.drawable.hear_ico, 300,
					300, context);
		}

	}

	/**
	 * Exit handler: with any picked image not yet uploaded, it opens UpLoadImg with request code 3
	 * and remembers the destination in Flags; otherwise it leaves at once. Back maps to "1"
	 * (ActivityShouYe after the upload), home to "2" (ActivityChangeInfo).
	 */
	public void infoclick(View view) {
		switch (view.getId()) {
		case R.id.myinfo_back:
			if (path_ico != null || path_bag != null) {
				startActivityForResult(new Intent(getApplicationContext(),
						UpLoadImg.class), 3);
				// Set right after the launch but before any result can arrive, so onActivityResult
				// and startactivity both see it.
				Flags = "1";
			} else {
				finish();
			}
			break;
		case R.id.myinfo_home:
			if (path_ico != null || path_bag != null) {
				startActivityForResult(new Intent(getApplicationContext(),
						UpLoadImg.class), 3);
				Flags = "2";
			} else {
				Intent intent = new Intent(getApplicationContext(),
						ActivityChangeInfo.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Request code 1 marks an avatar pick and 2 a background pick; onActivityResult uses the
		// code to choose which path field and view to update.
		case R.id.myinfo_img:// 头像更换按钮
			Toast.makeText(getApplicationContext(), "头像更换", Toast.LENGTH_SHORT)
					.show();
			startActivityForResult(new Intent(getApplicationContext(),
					SelectPicDialogActivity.class), 1);
			break;
		case R.id.myinfo_change_img:// 背景更改按钮
			startActivityForResult(new Intent(getApplicationContext(),
					SelectPicDialogActivity.class), 2);
			break;

		}
	}

	/**
	 * Read only by startactivity; any value other than "1" or "2" keeps the user on this screen
	 * after the upload response.
	 */
	private String Flags = "";// 上传后的跳转目标：1 首页，2 修改资料

	/*
	 * 回调处理图片路径
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked image is previewed at once, with AQuery's memory cache off and file cache on,
		// but nothing is uploaded until the user leaves through infoclick and confirms.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			path_ico = GetImageCallBack.onGetImage(data, this);
			aq.id(R.id.myinfo_img).image(path_ico, false, true);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			path_bag = GetImageCallBack.onGetImage(data, this);
			aq.id(R.id.myinfo_background).image(path_bag, false,
					true);
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			// UpLoadImg's "Flag" extra "1" starts the upload; any other value skips it and goes to
			// ActivityShouYe, leaving the picked images unsent.
			if (data.getStringExtra("Flag").equals("1")) {
				ChangeImage();
			} else {
				startActivity(new Intent(getApplicationContext(),
						ActivityShouYe.class));
				finish();
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void ChangeImage() {
		// Each picked image is compressed into targetPath and read fully into memory; a
		// FileNotFoundException is only printed and leaves that stream field as it was.
		showProgressDialog("正在更换，请稍后。。。", true);
		if (path_bag != null) {
			try {

				file_bag = new ByteArrayInputStream(ImageUtil
						.getBytes(PictureUtil.compressImage(
								getApplicationContext(), new File(path_bag),
								targetPath, 90, false)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (path_ico != null) {
			try {
				file_ico = new ByteArrayInputStream(ImageUtil
						.getBytes(PictureUtil.compressImage(
								getApplicationContext(), new File(path_ico),
								targetPath, 60, false)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		RequestParams params = new RequestParams();
		AsyncHttpClient httpclient = HttpUtil.getClient();
		// The text fields are sent with their stored values alongside any images.
		params.put("uid", uid);
		params.put("sign", sign);
		params.put("sex", sex);
		params.put("name", name);
		params.put("nickname", nickname);
		// Only images that were read into a stream become parts of the request.
		if (file_ico != null) {
			params.put("image", file_ico);
		}
		if (file_bag != null) {
			params.put("background", file_bag);
		}
		httpclient.post(StringUtils.urlString() + "modify_user?", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							dimissProgressDialog();
							System.out.println("JSon"
									+ response.getString("status"));
							// Status "1" saves the picked paths in UserImage so SetInfoImg decodes
							// them locally next time; from here on shared refers to UserImage.
							if (response.getString("status").equals("1")) {
								System.out.println(response
										.getString("status"));
								Toast.makeText(getApplicationContext(),
										"图片更换成功",
										Toast.LENGTH_SHORT).show();
								shared = getSharedPreferences("UserImage",
										MODE_PRIVATE);
								if (path_ico != null) {
									shared.edit()
											.putString("path_ico", path_ico)
											.commit();
								}
								if (path_bag != null) {
									shared.edit()
											.putString("path_bag", path_bag)
											.commit();
								}
								startactivity();
							} else {
								// A non-"1" status shows the server's "msg", and the screen still
								// navigates according to Flags.
								Toast.makeText(
										getApplicationContext(),
										"图片更换失败"
												+ response.optString("msg"),
										Toast.LENGTH_SHORT).show();
								startactivity();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println("response" + response);
					}

					// Navigates by Flags: "1" opens ActivityShouYe, "2" opens ActivityChangeInfo,
					// and both close this screen.
					private void startactivity() {
						dimissProgressDialog();
						if (Flags.equals("1")) {
							startActivity(new Intent(getApplicationContext(),
									ActivityShouYe.class));
							finish();
						} else if (Flags.equals("2")) {
							Intent intent = new Intent(getApplicationContext(),
									ActivityChangeInfo.class);
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void onStart() {
						// Initiated the request
						pd.setMessage("正在上传图片，请稍后...");
						pd.show();
					}

					@Override
					public void onFinish() {
						pd.dismiss();
					}

					@Override
					public void onFailure(Throwable error) {
						dimissProgressDialog();
						Toast.makeText(getApplicationContext(),
								"上传失败,请检查网络！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/****
	 * 获取用户信息
	 */
	private void GetMyInfo() {
		// Copies the values through getUsershare into the fields ChangeImage sends, taking uid
		// from "session_id".
		shared = context.getSharedPreferences("UserInfo", MODE_PRIVATE);
		sign = getUsershare("sign");
		nickname = getUsershare("nickname");
		name = getUsershare("name");
		uid = getUsershare("session_id");
		sex = getUsershare("sex");
	}

}
