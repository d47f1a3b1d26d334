/*
 * Lists nearby clinic activities page by page in a pull-to-refresh list and opens
 * ActivityNearDetail for a tapped row. initUI shows pd2, creates marketsList through initData and
 * starts the first load. regUIEvent binds NearActionAdapter to that same list and wires the
 * pull-down, pull-up and last-row listeners, which reset or raise page and start a GetMarketInfo
 * task. Each task posts the saved location and its page in the background. Back on the UI thread,
 * it dismisses pd2, ends the refresh and merges the returned rows into marketsList.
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
import com.ixvonix.yayibao.activity.adapter.NearActionAdapter;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.ixvonix.yayibao.activity.view.MyGridView;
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

public class ActivityNearHuoDonng extends BaseActivity {

	private MyGridView gridView;
	/**
	 * Kept apart from the inherited pd; only the first load shows it, and every finished task
	 * dismisses it if it is still showing.
	 */
	private ProgressDialog pd2;

	private NearActionAdapter detailInfoAdapter;
	private PullToRefreshListView mListView;

	/**
	 * Rows for the adapter, one map of strings per activity. The adapter holds this same list, so
	 * it must be created before regUIEvent and must not be reassigned afterwards.
	 */
	private ArrayList<HashMap<String, String>> marketsList;
	/**
	 * Page sent with the next request: it starts at 1, pull-down resets it, and pull-up or
	 * reaching the last row raises it.
	 */
	private int page = 1;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_near_huodong);
		setTitle("附近诊所活动");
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
		mListView = (PullToRefreshListView) findViewById(R.id.near_hd_listview);
		detailInfoAdapter = new NearActionAdapter(marketsList,
				getApplicationContext());
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setAdapter(detailInfoAdapter);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Going back to page 1 makes the finished task clear the old rows before
						// adding new ones.
						page = 1;
						loadData();
						// This notify runs before the task returns, so it only redraws the current
						// rows; onPostExecute shows the new ones.
						detailInfoAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						loadData();
						detailInfoAdapter.notifyDataSetChanged();
					}
				});
		
		// Reaching the last row also raises page and loads the next one, so rows are appended as
		// the user scrolls.
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				page++;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is a row map from marketsList; its id and hid become the extras that
				// ActivityNearDetail reads.
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);

				startActivity(new Intent(getApplicationContext(),
						ActivityNearDetail.class)
						.putExtra("id", map.get("id"))
						.putExtra("hid", map.get("hid")));
			}
		});
	}

	public void initData() {
		marketsList = new ArrayList<HashMap<String, String>>();
	}

	private void loadData() {
		new GetMarketInfo().execute();
	}

	public class GetMarketInfo extends AsyncTask<String, Object, Object> {
		// page is taken when the task is made, so a load started while another is on its way does
		// not change which page that one asks for.
		private final int page = ActivityNearHuoDonng.this.page;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			// Latitude and longitude come from the saved "location" preferences. The parameter
			// list is empty, so the page and location travel only in the URL.
			String url = StringUtils.URL()
					+ "new/nearby_activity?"
					+ "&lat="
					+ spf_Get("location", "lat")
					+ "&lng="
					+ spf_Get("location", "lng")
					+ "&page=" + page;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			return HttpUtil.doPostJson(url, param);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (pd2 != null) {
				if (pd2.isShowing()) {
					pd2.dismiss();
				}
			}
			// The refresh indicator is ended before parsing so that it stops on every outcome.
			mListView.onRefreshComplete();
			// A null result from doPostJson falls through to the server-error toast below.
			JSONObject data = (JSONObject) result;
			if (data != null) {
				try {
					System.out.println("data+++++" + data);
					if (data.getString("status").equals("1")) {
						JSONArray jsonArray = data.getJSONArray("info");
						if (null != jsonArray) {
							// An empty array keeps the old rows; a non-empty first page replaces them
							// all, and a later page is appended.
							if (jsonArray.length() > 0) {
								if (page == 1) {
									marketsList.clear();
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObj = jsonArray
											.getJSONObject(i);
									// Every key below must be present in each item. One missing
									// key throws JSONException and ends the loop, leaving the rows
									// already added from this page in the list.
									HashMap<String, String> map = new HashMap<String, String>();

									/* 活动列表项 */
									map.put("id", jsonObj.getString("id"));
									map.put("hid", jsonObj.getString("hid"));
									map.put("title", jsonObj.getString("title"));
									map.put("content",
											jsonObj.getString("content"));
									map.put("image", jsonObj.getString("image"));
									map.put("thumb", jsonObj.getString("thumb"));
									map.put("time", jsonObj.getString("time"));
									map.put("likes", jsonObj.getString("likes"));
									map.put("views", jsonObj.getString("views"));
									map.put("sort", jsonObj.getString("sort"));
									map.put("hospitalimage",	jsonObj.getString("hospitalimage"));

									map.put("hospitalname", jsonObj.getString("hospitalname"));
									map.put("distance",	jsonObj.getString("distance"));
									
									marketsList.add(map);
								}

								if (marketsList.size() > 0) {
									// Notifying once after the loop redraws the list a single time
									// per page.
									detailInfoAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getApplicationContext(),
											"未查询到您所需要的数据！",
											Toast.LENGTH_SHORT).show();
								}

							}

						}
					} else {
						// Any status other than "1" shows the server's info text.
						Toast.makeText(getApplicationContext(),
								data.getString("info"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// Reached when the status, the info array or an item field cannot be read.
					Toast.makeText(getApplicationContext(),
							"暂无分类数据", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "服务器错误",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
