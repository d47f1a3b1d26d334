/*
 * Lists the user's questions from login/my_question, one page at a time, in a pull-to-refresh
 * list. Pulling down reloads page 1 and replaces the rows, while pulling up asks for the next page
 * and appends its rows. Each load runs in GetMarketInfo, which fetches JSON in the background and
 * then fills marketsList on the UI thread. The adapter shares that list and is notified after each
 * change. Tapping a row opens ActivityMyAskDetail with that row's id.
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

public class ActivityMyUnAnswered extends BaseActivity {

	private PullToRefreshListView mListView;
	private MyAskAdapter detailInfoAdapter;
	/**
	 * The rows on screen; the adapter is built on this same list, so rows change only by editing
	 * it in place and notifying the adapter.
	 */
	private ArrayList<HashMap<String, String>> marketsList;
	private ArrayList<ArrayList<HashMap<String, String>>> mArrayList;
	private ProgressDialog pd, pd2;
	/**
	 * One-based page number sent with each request; reset to 1 on pull-down and increased by one
	 * on pull-up.
	 */
	private int page = 1;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_myask_listview);
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		pd2 = new AppProgressDialog(this);
		pd2.setMessage("正在加载列表,请稍后！");
		pd2.show();
		mListView = (PullToRefreshListView) findViewById(R.id.myask_listview);
		// initData creates the list before loadData starts the task that fills it.
		initData();
		loadData();
	}

	@Override
	public void regUIEvent() {
		detailInfoAdapter = new MyAskAdapter(marketsList, this);
		// BOTH enables pull-down (reload) and pull-up (next page) gestures.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(detailInfoAdapter);
		/**
		 * 设置listview下拉上拉事件
		 */
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						page = 1;
						// loadData only starts the task; the new rows appear when onPostExecute
						// notifies the adapter.
						loadData();
						detailInfoAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载跟多
						page++;
						loadData();
						detailInfoAdapter.notifyDataSetChanged();
					}
				});
		/**
		 * 点击某个条目执行的方法
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Each row is the map built in onPostExecute, and its "id" value is passed on as
				// the "id" extra.
				HashMap<String, String> hashMap = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				Intent i = new Intent(context, ActivityMyAskDetail.class);
				i.putExtra("id", hashMap.get("id"));
				startActivity(i);
			}
		});
	}

	/**
	 * 初始化ListView的数据结构;
	 */
	public void initData() {
		marketsList = new ArrayList<HashMap<String, String>>();
		mArrayList = new ArrayList<ArrayList<HashMap<String, String>>>();
	}

	/**
	 * 加载listView数据的方法;
	 */
	private void loadData() {
		new GetMarketInfo().execute();
	}

	/**
	 * 异步加在方法;
	 * 
	 */
	public class GetMarketInfo extends AsyncTask<String, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			// All inputs go in the query string: uid from "session_id", the page read when the
			// task runs, and "no" fixed at "1"; the parameter list stays empty.
			String url = StringUtils.urlString1() + "login/my_question?uid="
					+ getUsershare("session_id") + "&page=" + page + "&no="
					+ "1";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			return HttpUtil.doPostJson(url, param);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The first-load dialog is closed, and the pull indicator is reset before parsing, so
			// both happen even when the result is null or unusable.
			if (pd2 != null && pd2.isShowing()) {
				pd2.dismiss();
			}
			mListView.onRefreshComplete();
			JSONObject data = (JSONObject) result;
			if (data != null) {
				try {
					if (data.getString("status").equals("1")) {
						JSONArray jsonArray = data.getJSONArray("info");
						// 只有刷新第一页时清空，加载更多时追加
						if (jsonArray != null && page == 1) {
							marketsList.clear();
							detailInfoAdapter.notifyDataSetChanged();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Every field is read with getString, so a missing key throws
							// JSONException, ends the loop with earlier rows kept, and shows the
							// "暂无分类数据" toast.
							HashMap<String, String> hashMap = new HashMap<String, String>();

							hashMap.put("uid", jsonObject.getString("uid"));
							System.out.println("uid"
									+ jsonObject.getString("uid"));
							hashMap.put("id", jsonObject.getString("id"));
							hashMap.put("time", jsonObject.getString("time"));
							hashMap.put("title", jsonObject.getString("title"));
							hashMap.put("totle", jsonObject.getString("totle"));
							hashMap.put("search",
									jsonObject.getString("search"));
							hashMap.put("views", jsonObject.getString("views"));
							marketsList.add(hashMap);
						}
						if (marketsList.size() > 0) {
							detailInfoAdapter.notifyDataSetChanged();
						}
						// An empty page shows the "no more data" toast.
						if (jsonArray.toString().equals("[]")) {
							showToatWithShort("已经没有数据了！");
						}
					}

				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "暂无分类数据",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				// A null result shows "服务器错误"; a status other than "1" shows nothing.
				Toast.makeText(getApplicationContext(), "服务器错误",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
