/*
 * Shows one question thread: the question (author, relative time, text, image grid) sits in a list
 * header, with the answers and a final like row below it, plus a reply box. Every change goes
 * through getList with the intent's "id" extra: the first load, pull-to-refresh, a successful
 * reply in send and a successful like in zan all call it. getList clears the shared messages list
 * and fills it again from the server response, then notifies the adapter. The like row's callback
 * passes the question id into zan.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.HuidaMessageAdapter;
import com.ixvonix.yayibao.activity.adapter.ShowImageAdapter;
import com.ixvonix.yayibao.activity.interfacepage.OnButtonCallback;
import com.ixvonix.yayibao.activity.view.ActivityShowImage;
import com.ixvonix.yayibao.activity.view.MyGridView;
import com.ixvonix.yayibao.util.HttpUtil;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.DateUtil;
import com.valdalio.test.utils.StringUtils;
import com.valdalio.test.utils.TextUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityYinwenjiadaDetail extends BaseActivity {

	ImageView userHead;
	TextView tvUserName;
	TextView tvTime;

	TextView tvContent;
	MyGridView gvImages;
	/**
	 * Rows for HuidaMessageAdapter; each map's "dir" is "left" or "right" for an answer, or "zan"
	 * for the single like row appended after the answers.
	 */
	ArrayList<HashMap<String,String>> messages = new ArrayList<HashMap<String,String>>();
	HuidaMessageAdapter adapter;
	PullToRefreshListView lvMessage;
	EditText etComment;
	InputMethodManager inputMethodManager;
	private RelativeLayout bottom;
	private View detail;
	private String zan = "2";

	@Override
	public void undateUI(Message msg) {
	}

	/**
	 * Parses the question's "time" field so it can be shown relative to the current date.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	public void initUI() {
		setContentView(R.layout.activity_yiwenjieda_detail);

		etComment = (EditText) findViewById(R.id.et_comment);


		// Inflated with no parent so it can be added as a list header below, and kept hidden until
		// a load succeeds and makes it visible.
		detail = inflater.inflate(R.layout.list_item_yiwenjieda, null);
		aq.id(detail).visibility(View.GONE);
		bottom = getRelativeLayout(R.id.bottom);
		userHead = (ImageView) detail.findViewById(R.id.iv_user_head);
		tvUserName = (TextView) detail.findViewById(R.id.tv_nickname);
		tvContent = (TextView) detail.findViewById(R.id.tv_content);
		tvTime = (TextView) detail.findViewById(R.id.tv_time);
		gvImages = (MyGridView) detail.findViewById(R.id.gv_images);
		
		lvMessage = (PullToRefreshListView) findViewById(R.id.lv_list);
		// Added before setAdapter at the next step, because older ListView versions reject header
		// views added after an adapter is set.
		lvMessage.getRefreshableView().addHeaderView(detail);
		adapter = new HuidaMessageAdapter(this,messages, new OnButtonCallback() {
			
			@Override
			public void onClick(String id) {
				zan(id);
			}
		});
		lvMessage.setAdapter(adapter);

		// Without an "id" extra nothing loads and the header stays hidden.
		if(getIntent().getStringExtra("id")!=null){
			getList(getIntent().getStringExtra("id"));
		}

	}

	@Override
	public void regUIEvent() {
		lvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getList(getIntent().getStringExtra("id"));
			}
		});
	}

 	/**
 	 * Opens the login screen when no "uid" is stored; otherwise opens the user's own question list
 	 * and closes this screen.
 	 */
 	public void wenwen(View v){
		if (getUsershare("uid")==null||getUsershare("uid").equals("")){
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context,ActivityPhoneLogin.class);
			startActivity(intent);
		}else {
			startActivity(new Intent(this,ActivityMyWenWen.class));
			finish();
		}
	}


	/**
	 * Needs the thread id and non-empty input. The "uid" parameter carries the stored session_id
	 * value. A status of 1 reloads the thread, and that reload also clears the input once the
	 * answers parse.
	 */
	public void send(View v){
		if(getIntent().getStringExtra("id")==null){
			showToatWithShort("数据错误，无法评论");
		}else if(!TextUtil.checkIsInput(etComment)){
			showToatWithShort("请输入内容");
		}else{
			RequestParams params = new RequestParams();
			params.put("id", getIntent().getStringExtra("id"));
			params.put("uid", getUsershare("session_id"));
			params.put("content", TextUtil.getEditTextString(etComment));
			HttpUtil.getClient().post(StringUtils.urlString1()+"question/question_huifu", params, new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					showProgressDialog("正在提交，请稍后……", false);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if(response != null){
						try {
							if(response.getInt("status") == 1){
								getList(getIntent().getStringExtra("id"));
								showToatWithShort("发表成功");
							}else{
								showToatWithShort(response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToatWithShort("JSONException:"+e.toString());
						}
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dimissProgressDialog();
				}
			});
		}
	}

	/**
	 * Each success rebuilds the list from scratch, so repeated refreshes never duplicate rows.
	 * onFinish dismisses the dialog and ends the pull-to-refresh state whatever the result.
	 */
	private void getList(String id){
		showProgressDialog("加载数据，请稍后……",true);

		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpUtil.getClient().post(StringUtils.urlString1()+"/doctor/d_question_one", params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();

				dimissProgressDialog();
				lvMessage.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				lvMessage.onRefreshComplete();
				if(response != null){
					// Cleared before the status check, so a response with a status other than 1
					// leaves the list empty.
					messages.clear();
					adapter.notifyDataSetChanged();
					try {
						if(response.getInt("status") == 1){
							JSONObject info = response.getJSONObject("info");
							System.out.println("info"+info.toString());
							String addtime = info.getString("time");
							try {
								// If parsing fails, addtime keeps the raw server string; otherwise
								// it becomes the distance text from DateUtil.
								addtime = DateUtil.twoDateDistance2(sdf.parse(info.getString("time")), DateUtil.getCurrentDate());
							} catch (ParseException e) {
								e.printStackTrace();
							}
							tvTime.setText(addtime);
							tvContent.setText(info.getString("content"));
							aq.id(userHead).image(info.getString("userimage"));
							tvUserName.setText(info.getString("username"));


							/**判断此问答是不是自己的**/
							if(info.getString("username").equals(getUsershare("nickname"))) {
								bottom.setVisibility(View.VISIBLE);
							} else {
								aq.id(R.id.zixun_detail).getView().setVisibility(View.VISIBLE);
							}



							// A non-numeric "count" leaves 0, which skips the images. "image" is
							// parsed only when count is positive, as a JSON array string of URLs.
							int count = 0;
							try{
								count = Integer.parseInt(info.getString("count"));
							}catch(NumberFormatException e){
								e.printStackTrace();
							}

							if(count>0){
								try {
									JSONArray photos = new JSONArray(info.getString("image"));
									if(photos!=null&&photos.length()>0){
										// Final so the click listener can read it. Tapping cell n
										// opens ActivityShowImage with the n-th URL. The local
										// adapter below shadows the field of the same name.
										final ArrayList<HashMap<String,String>> images = new ArrayList<HashMap<String,String>>();
										for(int i=0;i<photos.length();i++){
											HashMap<String,String> img = new HashMap<String,String>();
											img.put("url", photos.getString(i));
											images.add(img);
										}

										ShowImageAdapter adapter = new ShowImageAdapter(context, images);
										gvImages.setAdapter(adapter);
										gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener(){

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												startActivity(getIntent(ActivityShowImage.class).putExtra("url",images.get(position).get("url")));
											}

										});
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							aq.id(detail).visibility(View.VISIBLE);
							// Status "1" marks the question as finished, so the send button and
							// the input are disabled and the hint says so.
							if(info.getString("status").equals("1")){
								aq.id(R.id.btn_search).enabled(false);
								aq.id(R.id.et_comment).enabled(false);
								etComment.setHint("问题已结束");
							}
							String aid = info.getString("aid");

							JSONArray answer = null;
							// If "answer" is not a parsable array, answer stays null. The list then
							// stays empty and the input is not cleared.
							try {
								answer = new JSONArray(info.getString("answer"));
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							if(answer!=null){
								for(int i=0;i<answer.length();i++){
									JSONObject tempJson = answer.getJSONObject(i);
									HashMap<String,String> tempMap = new HashMap<String,String>();

									// Answers whose fid equals the question's aid go on the left,
									// all others on the right. For example, with aid "7", fid "7"
									// becomes "left" and fid "12" becomes "right".
									if(tempJson.getString("fid").equals(aid)){
										tempMap.put("dir", "left");
									}else{
										tempMap.put("dir", "right");
									}
									tempMap.put("time", tempJson.getString("time"));
									tempMap.put("content", tempJson.getString("content"));

									tempMap.put("type", tempJson.getString("type"));
									tempMap.put("fid", tempJson.getString("fid"));
									tempMap.put("fname", tempJson.getString("fname"));
									// Overwritten on every pass, so the title ends up showing the
									// last answer's fname.
									aq.id(R.id.tv_title).text(tempJson.getString("fname"));
									tempMap.put("image", tempJson.getString("fimage"));
									messages.add(tempMap);
									
								}
								// Always added last when answers parse, even with zero answers. It
								// carries the like count and the question id that the adapter's
								// callback hands to zan.
								HashMap<String,String> zan_map = new HashMap<String,String>();
								zan_map.put("dir", "zan");
								zan_map.put("zan", info.getString("zan"));
								zan_map.put("id", info.getString("id"));
								
								messages.add(zan_map);
								
								adapter.notifyDataSetChanged();
								etComment.setText("");
							}
						}else{
							showToatWithShort(response.getString("info"));
						}
					} catch (JSONException e) {
						// Any missing key stops the build at that point. Rows added before it stay
						// in messages.
						e.printStackTrace();
						Log.e("JSONException", "JSONException:"+e.toString());
						showToatWithShort("没有数据了");
						dimissProgressDialog();
					}
				}
			}

		});
	}
	
	/**
	 * Sends a GET with the id in the query string. Either way the server's "info" text is shown,
	 * and status "1" also reloads the thread so the new like count appears.
	 */
	private void zan(String id){
		String url = StringUtils.urlString1()+"question/question_zan?id="+id;

		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);
				// a failed request delivers no JSON
				if(object == null){
					return;
				}
				System.out.println("object"+object.toString());
				try {
					if(object.getString("status").equals("1")){
						showToatWithShort(object.getString("info"));
						getList(getIntent().getStringExtra("id"));
					}else{
						showToatWithShort(object.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
