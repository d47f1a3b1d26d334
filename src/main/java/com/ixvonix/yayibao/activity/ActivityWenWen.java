/*
 * Question form: the user enters a title and content, may attach an image, and posts them to the
 * server along with the stored session id. Tapping the image opens a picture selector with request
 * code 1, and onActivityResult keeps the chosen path and shows a preview. On submit, both trimmed
 * fields must be non-empty before commit sends uid, title, content and, when a path was picked,
 * the image file. commit shows a progress dialog that the success and failure handlers dismiss.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.androidquery.AQuery;
import com.valdalio.test.utils.GetImageCallBack;
import com.valdalio.test.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixvonix.yayibao.util.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要問問界面
 */
public class ActivityWenWen extends BaseActivity implements View.OnClickListener {

	/**
	 * 控件
	 */
	private EditText et_title, et_content;
	private ImageView imageView;
	private Button commit_btn;

	private String path_ico = null;
	private String S_title = null;
	private String S_contect;
	private String uid = null;
	/**
	 * 文件
	 */
	private File file_ico = null;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_wenwen);
		setTitle("我要问问"); // 标题
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		// uid comes from the stored "session_id" value and is sent as the uid parameter, so initUI
		// must run before commit.
		uid = getUsershare("session_id");
		et_title = (EditText) findViewById(R.id.wenwen_title);
		et_content = (EditText) findViewById(R.id.wenwen_content);
		imageView = (ImageView) findViewById(R.id.iv_image);
		commit_btn = (Button) findViewById(R.id.wenwen_commit);
	}

	@Override
	public void regUIEvent() {
		imageView.setOnClickListener(this);
		commit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_image:
			startActivityForResult(new Intent(getApplicationContext(),
					SelectPicDialogActivity.class), 1);
			break;
		case R.id.wenwen_commit: // 提交button
			// Trimming first means whitespace-only input such as "  " is rejected as empty. The
			// title is checked before the content, so only one toast appears per tap.
			S_title = et_title.getText().toString().trim();
			S_contect = et_content.getText().toString().trim();
			System.out.println();
			if (S_title == null || S_title.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入标题！",
						Toast.LENGTH_SHORT).show();
			} else if (S_contect == null || S_contect.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入内容！",
						Toast.LENGTH_SHORT).show();
			} else {
				commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择图片返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request code 1 matches the selector started in onClick; a cancelled pick leaves path_ico
		// and the preview unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) 
		{
			path_ico = GetImageCallBack.onGetImage(data, ActivityWenWen.this); 
			Bitmap bitmap = BitmapFactory.decodeFile(path_ico); 
			imageView.setImageBitmap(bitmap);
			imageView.setBackgroundResource(0); 
		}
	}

	private void commit() {
		pd.setMessage("正在提交，请稍后。。。");
		pd.show();
		/** 请求参数 */
		RequestParams params = new RequestParams();
		AsyncHttpClient httpclient = HttpUtil.getClient();
		params.put("uid", uid);
		params.put("title", S_title);
		params.put("content", S_contect);
		// The image is optional. If the file no longer exists, params.put throws
		// FileNotFoundException, which is logged, and the post still goes ahead without the image.
		if (path_ico != null) {
			System.out.println(path_ico+"++++++++++++++++++++");
			file_ico = new File(path_ico);
			try {
				params.put("image", file_ico);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		httpclient.post(StringUtils.urlString1() + "question/question_post?",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							System.out.println("JSon"
									+ response.getString("status"));
							// A status of "1" means the question was accepted; otherwise the
							// server's info message is shown. The dismiss after the try closes the
							// dialog even when reading the status throws.
							if (response.getString("status").equals("1")) {
								System.out.println(response.getString("status"));
								Toast.makeText(getApplicationContext(),
										"问题提交成功", Toast.LENGTH_SHORT).show();
								pd.dismiss();
							} else {
								Toast.makeText(getApplicationContext(),
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println("response" + response);
						pd.dismiss();
					}

					@Override
					public void onFailure(Throwable error) {
						// A failed request only shows a toast, and the form keeps its text so the
						// user can submit again.
						Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT)
								.show();
						pd.dismiss();
					}

					@Override
					public void onFinish() {
					}

				});
	}

}
