/*
 * Shows one doctor's profile, fetched by the "did" intent extra, and offers chat, favourite and
 * share actions for it. initUI reads the id and starts the request. The AQuery callback fills the
 * name, distance, sign and images, and stores the doctor's phone and avatar URL in fields. It then
 * posts message 1 so the handler builds the share map. docClick acts only once that map exists, so
 * the three buttons do nothing until a load succeeds. Chat and favourite also require a non-empty
 * "uid" in the UserInfo preferences.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.share.CustomShareBoard;
import com.ixvonix.yayibao.activity.view.ActivityShowImage;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.easemob.chat.activity.ChatActivity;
import com.valdalio.test.utils.ImageUtil;
import com.valdalio.test.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityDocInfo extends BaseActivity {
	private TextView doc_name, doc_distance, doc_sign,hospitalname;
	private ImageView imageView,doc_info_img;
	private SharedPreferences share;
	/**
	 * phone is set from the server reply and, with "d" appended, becomes the chat partner id.
	 * image_url holds the qualification image URL for the full-screen viewer.
	 */
	private String uid = null,phone = "",image_url;
	/**
	 * Null until a load succeeds; docClick uses it as its readiness check.
	 */
	private HashMap<String, String> map;
	private String did,urlImage = null;

	@Override
	public void undateUI(Message msg) {
	}
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// doctor info loaded: build the data used for sharing and chat
				map = new HashMap<String, String>();
				// Flag "2" is passed to CustomShareBoard together with the doctor's name, sign and
				// avatar URL.
				map.put("Flag", "2");
				// The text is read back from the views, so this must run after the callback has
				// set them, which posting message 1 afterwards ensures.
				map.put("doc_name",
						doc_name.getText().toString().trim());
				map.put("doc_sign",
						doc_sign.getText().toString().trim());
				map.put("urlImage", urlImage);
				break;

			default:
				break;
			}
		}
		
	};
	@Override
	public void initUI() {
		setContentView(R.layout.activity_doc_info);
		setTitle("医生详情");
		share = getSharedPreferences("UserInfo", MODE_PRIVATE);
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		did = getIntent().getStringExtra("did");
		// Without a "did" extra no request is made, map stays null and every action in docClick
		// does nothing.
		if(did != null){
			LoadData();
		}

	}

	@Override
	public Intent getIntent(Class<?> clazz) {
		// Builds an explicit intent on the application context for the given activity class; it is
		// used here to open the image viewer.
		return new Intent(getApplicationContext(), clazz);
	}

	@Override
	public void regUIEvent() {
		doc_name = (TextView) findViewById(R.id.doc_info_name);
		doc_distance = (TextView) findViewById(R.id.doc_info_distance);
		doc_sign = (TextView) findViewById(R.id.doc_info_sign);
		hospitalname = (TextView) findViewById(R.id.doc_info_position);
		imageView = (ImageView) findViewById(R.id.doc_info_img);
		doc_info_img = getImageView(R.id.doc_info_zige);
		// Tapping the qualification image opens ActivityShowImage with image_url, which stays null
		// if no qualification image was loaded.
		aq.id(R.id.doc_info_zige).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(getIntent(ActivityShowImage.class).putExtra("url", image_url));
				
			}
		});
	}

	public void docClick(View v) {
		// Dispatches on the clicked view id; any other id does nothing.
		switch (v.getId()) {
		case R.id.doc_info_zixun_btn:// 咨询
			if(map!= null){
			// An empty uid counts as logged out, and the user is asked to log in first.
			if (share.getString("uid", "") != null
					&& !share.getString("uid", "").equals("")) {
				// The chat user id is the doctor's trimmed phone with "d" appended, so phone
				// "12345" gives "12345d".
				startActivity(new Intent(this, ChatActivity.class).putExtra(
						"userId", phone.trim()+ "d").putExtra("title",
						doc_name.getText().toString()).putExtra("userHead", map.get("urlImage")));
			} else {
				showToatWithShort("请先登录！");
			}
			}
			break;
		case R.id.doc_info_shoucang_btn:// 收藏
			if(map!= null){
				if (share.getString("uid", "") != null
						&& !share.getString("uid", "").equals("")) {
					commit();
				} else {
					showToatWithShort("请先登录！");
				}
				}
			break;
		case R.id.doc_info_fengxiang_btn:// 分享
			if(map!= null){
				// The share board gets the map built in the handler and pops up at the bottom of
				// the window.
				CustomShareBoard shareBoard = new CustomShareBoard(this, map);
				shareBoard.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
			break;
		}
	}

	private void LoadData() {
		// The query carries the doctor id and the saved latitude and longitude, read through
		// spf_Get from the "location" store.
		String url = StringUtils.urlString1() + "new/doctor_id?did=" + did + "&lat=" + spf_Get("location", "lat") + "&lng=" + spf_Get("location", "lng");
			aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					if (json != null) {
						try {
							Log.e("url", url);
							Log.e("info", json.toString());
							// Only status "1" fills the screen; any other status shows the
							// server's info text as a toast.
							if (json.getString("status").equals("1")) {
								JSONObject userInfo = json.getJSONObject("info");
								uid = userInfo.getString("uid");
								doc_name.setText(userInfo.getString("nickname"));
								doc_distance.setText(userInfo
										.getString("distance"));
								doc_sign.setText(userInfo.getString("sign"));
								phone = userInfo.getString("phone");
								urlImage = userInfo.getString("image");
								// Posted after the fields above are set, so the handler sees the
								// loaded name, sign and avatar.
								handler.sendEmptyMessage(1);
								ImageUtil.loadImageByURL(userInfo.getString("image"), imageView, R.drawable.logo_yayi, R.drawable.logo_yayi, 300, 400, context);
								// The qualification image is loaded and remembered only when that
								// field is non-empty; otherwise image_url keeps its previous
								// value.
								if(userInfo.getString("qualificationimg") != null && !userInfo.getString("qualificationimg").equals("")){
									image_url = userInfo.getString("qualificationimg");
									ImageUtil.loadImageByURL(userInfo.getString("qualificationimg"), doc_info_img, R.drawable.loading, R.drawable.logo_yayi, 300, 400, context);
								}
								pd.dismiss();
							} else {
								Toast.makeText(getApplicationContext(),
										json.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A missing key throws JSONException, which is only logged; views set
							// before it keep their values, and map stays null if the throw comes
							// before message 1 is posted.
							e.printStackTrace();
						}
					}
				}
			});
	}

	public void commit() {
		pd.setMessage("正在收藏");
		pd.show();
		// Sends the stored session id as uid and this doctor's id as cid, with type fixed at 3.
		String url = StringUtils.urlString1() + "login/add_collect?uid="
				+ getUsershare("session_id") + "&type=3&cid=" + did;
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					if (json != null) {
						Log.e("info", json.toString());
						// Both status branches show the server's info text; a null reply shows a
						// connection-failed message instead.
						if (json.getString("status").equals("1")) {
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"连接服务器失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try block so the progress dialog closes even when parsing
				// throws.
				pd.dismiss();
			}
		});
	}
}
