/*
 * Shows a pull-to-refresh list of questions, loaded page by page from the server's
 * login/my_question endpoint for the uid read from the stored session_id. initUI shows a loading
 * dialog and starts the first GetMarketInfo task. regUIEvent binds marketsList to a MyAskAdapter
 * and wires pull-down (reload page 1 and replace the rows) and pull-up (next page and append). The
 * listeners set page and isclean before each task, and the task reads them. onPostExecute uses
 * mListView and detailInfoAdapter, so both must be set before the first response arrives. Tapping
 * a row opens ActivityMyAskDetail with that row's id.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.MyAskAdapter;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.androidquery.AQuery;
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

public class ActivityMyAnswered extends BaseActivity{
	private int page=1;
	/**
	 * When true, the next successful response clears marketsList before adding rows, so a
	 * pull-down replaces the list while a pull-up appends to it.
	 */
	private boolean isclean=false;
	private PullToRefreshListView mListView;
	private MyAskAdapter detailInfoAdapter;
	private ArrayList<HashMap<String, String>> marketsList;
	private ArrayList<ArrayList<HashMap<String, String>>> mArrayList;
	/**
	 * Loading dialog shown in initUI and dismissed by the first request that completes.
	 */
	private	ProgressDialog pd2; 

	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_myask_listview);
		aq = new AQuery(this);
		pd2 = new AppProgressDialog(this);
		pd2.setMessage("正在加载列表,请稍后！");
		pd2.show();
		mListView=(PullToRefreshListView) findViewById(R.id.myask_listview);
		initData();
		loadData();
	}

	@Override
	public void regUIEvent() {
		detailInfoAdapter =new MyAskAdapter(marketsList, ActivityMyAnswered.this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(detailInfoAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 with isclean set makes the response replace all rows. The
				// notify call below only redraws the current rows, because the task finishes
				// later.
				isclean=true;
				page=1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isclean=false;
				// Incremented before the task runs, so after the first page a pull-up requests
				// page=2 and its rows are appended.
				page++;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row item is a field map built in onPostExecute, and its "id" is forwarded
				// as the "id" extra.
				HashMap<String, String> hashMap=(HashMap<String, String>) parent.getItemAtPosition(position);
				startActivity(new Intent(context, ActivityMyAskDetail.class)
				.putExtra("id", hashMap.get("id")));
			}
		});
	}

	public void initData(){
		marketsList = new ArrayList<HashMap<String, String>>();
		mArrayList=new ArrayList<ArrayList<HashMap<String,String>>>();
	}

	private void loadData() {
		new GetMarketInfo().execute();
	}
	public class GetMarketInfo extends AsyncTask<String, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Object doInBackground(String... params) {
			// All inputs travel in the query string, and the POST parameter list stays empty.
			String url = StringUtils.urlString1() + "login/my_question?uid="+getUsershare("session_id")+"&page="+page;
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
					// Statuses other than "1" are ignored without any message.
					if(data.getString("status").equals("1")){
						JSONArray jsonArray=data.getJSONArray("info");
						if(isclean==true){
							marketsList.clear();
							detailInfoAdapter.notifyDataSetChanged();
						}
								
						// If any item lacks one of these seven keys, JSONException stops the loop
						// and shows the toast, while rows added so far stay in the list.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("uid",jsonObject.getString("uid"));
							System.out.println("uid"+jsonObject.getString("uid"));
							hashMap.put("id",jsonObject.getString("id"));
							hashMap.put("time",jsonObject.getString("time"));
							hashMap.put("title",jsonObject.getString("title"));
							hashMap.put("totle",jsonObject.getString("totle"));
							hashMap.put("search",jsonObject.getString("search"));
							hashMap.put("views",jsonObject.getString("views"));
							marketsList.add(hashMap);
						}
						if (marketsList.size() > 0) {
							detailInfoAdapter.notifyDataSetChanged();
						}
						
						// An empty info array shows the end-of-data toast and adds no rows.
						if(jsonArray.toString().equals("[]")){
							showToatWithShort("已经没有数据了！");
							}
						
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
