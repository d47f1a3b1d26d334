/*
 * Shows a paged list of articles fetched as JSON, with pull-to-refresh and load-more driven by the
 * XListView callbacks. initUI creates the row list and starts the first fetch. regUIEvent wraps
 * that same list in KePuCjAdapter, so the list must exist before the adapter is built. Each fetch
 * runs GetMarketInfo: its background step posts to a URL carrying the current page, and its UI
 * step turns the info array into string maps and adds them to the shared list. Page 1 replaces the
 * rows and higher pages append to them.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.KePuCjAdapter;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.ixvonix.yayibao.activity.view.XListView;
import com.androidquery.AQuery;
import com.valdalio.test.utils.HttpUtil;
import com.valdalio.test.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityKePuHY extends BaseActivity implements XListView.IXListViewListener{

	private XListView mListView;
	private KePuCjAdapter detailInfoAdapter;
	/**
	 * Page number sent to the server. It starts at 1, is reset to 1 by refresh and is raised by
	 * one per load-more. doInBackground reads it when the task runs, not when the task was
	 * started.
	 */
	private int page = 1;
	private ProgressDialog pd2;
	/**
	 * One map per article, keyed by field name. The adapter holds this same list, so it is changed
	 * in place and never replaced after initData.
	 */
	private ArrayList<HashMap<String, String>> marketsList;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_kepu_hy);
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
		mListView = (XListView) findViewById(R.id.kepu_cj_listview);
		detailInfoAdapter = new KePuCjAdapter(marketsList, getApplicationContext());
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(detailInfoAdapter);
	}

	@Override
	public void onRefresh() {
		// The notify and onLoad below run straight after the fetch is started, so the list shows
		// empty and the indicators stop while the request is still pending. The rows come back
		// when onPostExecute notifies.
		marketsList.clear();
		page = 1;
		loadData();
		detailInfoAdapter.notifyDataSetChanged();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Example: after the first load page is 1, so the first load-more requests page=2 and its
		// rows are appended after page 1's.
		page++;
		loadData();
		detailInfoAdapter.notifyDataSetChanged();
		onLoad();
	}

	public void initData() {
		marketsList = new ArrayList<HashMap<String, String>>();
	}

	private void loadData() {
		new GetMarketInfo().execute();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	public class GetMarketInfo extends AsyncTask<String, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd2.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			// Example: on page 3 the address is StringUtils.URL() followed by
			// new/news_list?id=2&page=3. The parameter list is empty, so the query string carries
			// everything.
			String url = StringUtils.URL() + "new/news_list?id=2" + "&page=" + page;
			Log.e("url", url);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			return HttpUtil.doPostJson(url, param);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (pd2 != null && pd2.isShowing()) {
				pd2.dismiss();
			}
			// Clearing the first page before parsing means a failed or non-success response leaves
			// the list empty rather than showing the previous rows; a further page is appended.
			if (page == 1) {
				marketsList.clear();
				detailInfoAdapter.notifyDataSetChanged();
			}
			JSONObject data = (JSONObject) result;
			System.out.println("data" + data);
			if (data != null) {
				// A missing status or item key throws JSONException, which lands in the catch.
				// Items parsed before the failing one stay in the list, but no notify is made for
				// them.
				try {
					if (data.getString("status").equals("1")) {
						JSONArray array = data.getJSONArray("info");
						if (array != null && array.length() > 0) {
							if (page == 1) marketsList.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("nid", object.getString("nid"));
								map.put("title", object.getString("title"));
								map.put("thumb", object.getString("thumb"));
								map.put("content", object.getString("content"));
								map.put("isshow", object.getString("isshow"));
								map.put("views", object.getString("views"));
								map.put("likes", object.getString("likes"));
								map.put("typeid", object.getString("typeid"));
								map.put("sort", object.getString("typeid"));
								map.put("time", object.getString("time"));
								marketsList.add(map);
							}
							if (marketsList.size() > 0) {
								detailInfoAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(), data.getString("info"), Toast.LENGTH_SHORT).show();
							}
						}
					} else {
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
