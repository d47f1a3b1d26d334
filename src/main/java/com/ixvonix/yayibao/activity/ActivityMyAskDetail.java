/*
 * Shows one question and its answers, loaded from doctor/d_question_one using the id passed in the
 * "id" intent extra. The question's own fields go straight into header views through AQuery. Each
 * answer becomes a field map in marketsList, shown by a MyAskDetailAdapter. The adapter's button
 * callback calls accept, which sends question/set_answer for one answer and shows the server's
 * reply. loadData is called from initUI, but mListView and the adapter are set only in regUIEvent,
 * and onPostExecute uses both, so regUIEvent must run before the first response arrives. Every
 * load replaces the answer list rather than appending to it.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.MyAskDetailAdapter;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.HttpUtil;
import com.valdalio.test.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyAskDetail extends BaseActivity {
	private PullToRefreshListView mListView;
	private MyAskDetailAdapter detailInfoAdapter;
	private ArrayList<HashMap<String, String>> marketsList;
	private	 ProgressDialog pd2; 
	/**
	 * Question id taken from the "id" extra; it is the only input to the detail request.
	 */
	private String id;
	private String qid;
	private String aid;
	private int page = 1;
	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_myask_detail);
		setTitle("问题回答详情");
		id = getIntent().getStringExtra("id");
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		pd2 = new AppProgressDialog(this);
		pd2.setMessage("正在加载列表");
		pd2.show();
		initData();
		loadData();
	}

	@Override
	public void regUIEvent() {
		mListView = (PullToRefreshListView) findViewById(R.id.myask_lv_comments);
		// The adapter reports an answer's id and its question id, which accept sends as aid and
		// qid.
		detailInfoAdapter = new MyAskDetailAdapter(marketsList, ActivityMyAskDetail.this,new MyAskDetailAdapter.OnButtonCallback() {
			
			@Override
			public void onClick(String id, String qid) {
				accept(id,qid);
				
			}
		});
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(detailInfoAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page changes here, but the request URL carries only id, so a pull-up refetches
				// the same question and its answers.
				page++;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				aid=position+"";
			}
		});
	}
	
	public void initData(){
		marketsList = new ArrayList<HashMap<String, String>>();
	}

	private void loadData() {
		new GetMarketInfo().execute();
	}
	
	// Marks the given answer as the accepted one for the question
	public void accept(String sid,String qid){
		// The uid comes from the stored session_id. AQuery runs the callback on the main thread,
		// so it can show toasts directly.
		String url = StringUtils.urlString1() + "question/set_answer?qid="+qid+"&uid="+getUsershare("session_id")+"&aid="+sid;
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				// A null object shows the network-error toast. Otherwise the server's info text is
				// shown whatever the status value.
				if (object!=null) {
					try {
						object.getString("status");
						showToatWithShort(object.getString("info"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showToatWithShort("网络异常");
				}
			
				
			}
		});
	}
	
	public class GetMarketInfo extends AsyncTask<String, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Object doInBackground(String... params) {
			String url = StringUtils.urlString1() + "doctor/d_question_one?id="+id;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			return HttpUtil.doPostJson(url, param);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (pd2 != null && pd2.isShowing()) {
				pd2.dismiss();
			}
			// Stops the refresh indicator before parsing, so it also ends when the response is
			// bad.
			mListView.onRefreshComplete();
			JSONObject data = (JSONObject) result;
			if (data!=null) {
				try {
					if(data.getString("status").equals("1")){
						JSONObject json=data.getJSONObject("info");
						// getJSONObject throws instead of returning null, so this clear runs on
						// every successful response and the new answers replace the old ones.
						if (json!=null) {
							marketsList.clear();
						}
						aq.id(R.id.myask_tv_username).text(json.getString("nickname"));
						aq.id(R.id.myask_tv_content).text(json.getString("content"));
						aq.id(R.id.myask_tv_push_time).text(json.getString("time"));
						aq.id(R.id.myask_tv_title).text(json.getString("title"));
						// AQuery's image(url, memCache, fileCache) call here caches the picture in
						// memory only.
						aq.id(R.id.myask_iv_icon).image(json.getString("img"),true,false);
						JSONArray jData = json.getJSONArray("answer");
						if (jData!=null&&jData.equals("")) {
							marketsList.clear();
						}
						// If any answer lacks one of these ten keys, JSONException ends the loop
						// with the toast below, while answers added earlier stay listed.
						for (int i = 0; i < jData.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject=jData.getJSONObject(i);
							hashMap.put("id", jsonObject.getString("id"));
							hashMap.put("qid", jsonObject.getString("qid"));
							hashMap.put("did", jsonObject.getString("did"));
							hashMap.put("content", jsonObject.getString("content"));
							hashMap.put("time", jsonObject.getString("time"));
							hashMap.put("isin", jsonObject.getString("isin"));
							hashMap.put("type", jsonObject.getString("type"));
							hashMap.put("nickname", jsonObject.getString("nickname"));
							hashMap.put("phone", jsonObject.getString("phone"));
							hashMap.put("userimage", jsonObject.getString("userimage"));
							marketsList.add(hashMap);
						}
						// A question with no answers shows the no-data toast instead.
						if (marketsList.size() > 0) {
							detailInfoAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(
									getApplicationContext(), "未查询到您所需要的数据！",
									Toast.LENGTH_SHORT).show();
						}
					}else {
						// A status other than "1" shows the server's info message.
						Toast.makeText(getApplicationContext(), data.getString("info"), Toast.LENGTH_SHORT).show();
					}		
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "暂无分类数据", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
