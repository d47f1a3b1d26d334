/*
 * Shows the signed-in user's collected doctors in a pull-to-refresh list, fetched one page at a
 * time from the my_collect endpoint with type=3. initUI shows the loading dialog and starts the
 * first load. regUIEvent binds the adapter over marketsList, wires pull-down to reload page 1 with
 * clearing, and wires last-item-visible to fetch the next page and append it. Each load is a fresh
 * GetMarketInfo task: it builds the URL off the main thread, then back on it turns the JSON "info"
 * array into string maps added to marketsList. Tapping a row opens ActivityDocInfo with that row's
 * "did".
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
import com.ixvonix.yayibao.activity.adapter.CollectDocterAdapter;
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

public class CollectDocter extends BaseActivity {
	/**
	 * Loading dialog kept apart from the inherited pd. initUI shows it for the first load,
	 * onPreExecute shows it again when isshow is true, and every finished task dismisses it.
	 */
	private ProgressDialog pd2;
	private PullToRefreshListView mListView;
	private ArrayList<HashMap<String, String>> marketsList;
	private CollectDocterAdapter detailInfoAdapter;
	// 分页加载数据定义参数
	private int page = 1;
	// isclear 为true时加载前清空列表；isshow 为true时加载时显示进度框
	private boolean isclear = false;
	private boolean isshow = false;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.colltent_wenwne);

		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		pd2 = new AppProgressDialog(this);
		pd2.setMessage("正在加载列表");
		// Shown here because isshow starts false, so the first task's onPreExecute would not show
		// it.
		pd2.show();

		mListView = (PullToRefreshListView) findViewById(R.id.content_wenwne_xlistview);
		initData();
		loadData();
	}

	@Override
	public void regUIEvent() {
		detailInfoAdapter = new CollectDocterAdapter(this, marketsList);
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setAdapter(detailInfoAdapter);
		// listview下下拉刷新
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isclear = true;
				isshow = false;
				page = 1;
				loadData();
				// This notify runs before the task returns, so it only redraws the current rows;
				// new rows appear when onPostExecute notifies again.
				detailInfoAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isclear = false;
				isshow = true;
				page = page + 1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});
		// listViewd滑到底部自动加载
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				isclear = false;
				isshow = true;
				// Each call moves one page on, e.g. from 2 to 3, and that page's rows are appended
				// because isclear is false.
				page = page + 1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});
		// 点击item 跳转页面
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);

				// Rows are built with optString, so a missing did arrives here as an empty string
				// rather than null.
				String did = map.get("did");
				Intent intent = new Intent(getApplicationContext(), ActivityDocInfo.class);
				intent.putExtra("did", did);
				startActivity(intent);
			}
		});
	}

	public void initData() {
		marketsList = new ArrayList<HashMap<String, String>>();
	}

	private void loadData() {
		// A new task each time, since an AsyncTask instance runs only once; the task copies page
		// and isclear as they stand now.
		new GetMarketInfo().execute();
	}

	/**
	 * Takes page and isclear when it is created, and reads isshow in onPreExecute.
	 */
	public class GetMarketInfo extends AsyncTask<String, Object, Object> {
		// page and isclear are taken when the task is made, so a load started while another is
		// on its way does not change which page that one asks for or whether it clears the rows.
		private final int page = CollectDocter.this.page;
		private final boolean isclear = CollectDocter.this.isclear;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// execute runs onPreExecute at once on the calling thread, so the isshow value set
			// just before loadData is the one read.
			if (isshow) {
				pd2.show();
			}
		}

		@Override
		protected Object doInBackground(String... arg0) {
			String uid = getUsershare("session_id");
			String url = StringUtils.urlString1() + "login/my_collect?uid=" + uid + "&page=" + page + "&type=3";
			System.out.println("url" + url);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// All inputs travel in the query string, so the parameter list is empty; onPostExecute
			// casts the result to JSONObject and treats null as a failed request.
			return HttpUtil.doPostJson(url, param);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// 关闭进度条
			if (pd2 != null && pd2.isShowing()) {
				pd2.dismiss();
			}
			mListView.onRefreshComplete();
			JSONObject data = (JSONObject) result;
			if (data != null) {
				try {
					// A missing status or info key throws JSONException into the toast below; any
					// status other than "1" is dropped with no message.
					String status = data.getString("status");
					/**
					 * 如果返回为“1” 过去数据
					 */
					if (status.equals("1")) {
						JSONArray jData = data.getJSONArray("info");
						// Clearing waits for a good response, so a failed refresh leaves the old
						// rows on screen.
						if (isclear) {
							marketsList.clear();
							detailInfoAdapter.notifyDataSetChanged();
						}
						for (int i = 0; i < jData.length(); i++) {
							JSONObject jsonObj = jData.getJSONObject(i);// 一次获取一个对象数据
							HashMap<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("cid", jsonObj.optString("cid"));
							dataMap.put("uid", jsonObj.optString("uid"));
							dataMap.put("id", jsonObj.optString("id"));
							dataMap.put("hid", jsonObj.optString("hid"));
							dataMap.put("did", jsonObj.optString("did"));
							dataMap.put("distance", jsonObj.optString("distance"));
							dataMap.put("time", jsonObj.optString("time"));
							dataMap.put("nickname", jsonObj.optString("nickname"));
							dataMap.put("image", jsonObj.optString("image"));

							dataMap.put("hospitalname", jsonObj.optString("hospitalname"));
							dataMap.put("type", jsonObj.optString("type"));
							dataMap.put("phone", jsonObj.optString("phone"));
							marketsList.add(dataMap);
						}
						if (marketsList.size() > 0) {
							detailInfoAdapter.notifyDataSetChanged();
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
