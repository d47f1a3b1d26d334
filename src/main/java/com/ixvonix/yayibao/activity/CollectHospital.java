/*
 * Shows the user's collected hospitals in a pull-to-refresh list, fetched page by page from the
 * my_collect endpoint with type=2 and the lat and lng read through spf_Get. initUI shows the
 * loading dialog and starts the first load. regUIEvent binds YuYueAdapter over marketsList, wires
 * pull-down to reload page 1 with clearing, and wires last-item-visible to fetch the next page and
 * append it. Each GetMarketInfo task builds the URL in the background, then on the main thread
 * maps the JSON "info" array into string maps added to marketsList. Tapping a row opens
 * ActivityHospitalDel with the whole row map.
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
import com.ixvonix.yayibao.activity.adapter.YuYueAdapter;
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

public class CollectHospital extends BaseActivity {
	/**
	 * Shown once in initUI; this class's onPreExecute never shows it, so later loads only dismiss
	 * it if it is still up.
	 */
	private ProgressDialog pd2;
	private PullToRefreshListView mListView;
	private ArrayList<HashMap<String, String>> marketsList;
	private YuYueAdapter detailInfoAdapter;
	// 分页加载数据定义参数
	private int page = 1;
	// isclear 为true时加载前清空列表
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
		pd2.show();
		initData();
		loadData();
		mListView = (PullToRefreshListView) findViewById(R.id.content_wenwne_xlistview);
	}

	@Override
	public void regUIEvent() {
		// onPostExecute calls notifyDataSetChanged on this adapter, so it has to be set before any
		// load completes.
		detailInfoAdapter = new YuYueAdapter(marketsList, this);
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setAdapter(detailInfoAdapter);
		// listview下下拉刷新
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with pages 1 to 3 loaded, a pull-down sends page=1, and the task made
				// now clears all rows before adding that page.
				isclear = true;
				isshow = false;
				page = 1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isclear = false;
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
				// Each call moves one page on, e.g. 3 to 4, and the new rows go after the existing
				// ones.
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

				// HashMap is Serializable, so the whole row map, with every field read in
				// onPostExecute, travels as the "data" extra.
				startActivity(new Intent(getApplicationContext(), ActivityHospitalDel.class).putExtra("data", map));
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
		// page and isclear are taken when the task is made, so a load started while another is
		// on its way does not change which page that one asks for or whether it clears the rows.
		private final int page = CollectHospital.this.page;
		private final boolean isclear = CollectHospital.this.isclear;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... arg0) {
			String uid = getUsershare("session_id");
			// The type value is the int 2 turned into text by concatenation; lat and lng come from
			// spf_Get under "location" as they are when this runs.
			String url = StringUtils.urlString1() + "login/my_collect?uid=" + uid + "&page=" + page + "&lat="
					+ spf_Get("location", "lat") + "&lng=" + spf_Get("location", "lng") + "&type=" + 2;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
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
					// getString throws JSONException if status is absent, and the catch shows a
					// toast; a status other than "1" changes nothing.
					String status = data.getString("status");
					/**
					 * 如果返回为“1” 过去数据
					 */
					if (status.equals("1")) {
						JSONArray jData = data.getJSONArray("info");
						// Clearing only on a good response keeps the old rows when a refresh
						// fails.
						if (isclear) {
							marketsList.clear();
							detailInfoAdapter.notifyDataSetChanged();
						}
						for (int i = 0; i < jData.length(); i++) {
							JSONObject jsonObj = jData.getJSONObject(i);// 一次获取一个对象数据
							HashMap<String, String> dataMap = new HashMap<String, String>();
							// optString returns an empty string for any absent field, so each row
							// has every key below even when the server omits it.
							dataMap.put("session_id", jsonObj.optString("session_id"));
							dataMap.put("uid", jsonObj.optString("uid"));
							dataMap.put("id", jsonObj.optString("id"));
							dataMap.put("cid", jsonObj.optString("cid"));
							dataMap.put("hid", jsonObj.optString("hid"));// 获取医院返回数据中的医院id
							dataMap.put("idcardimg", jsonObj.optString("idcardimg"));
							dataMap.put("scope_text", jsonObj.optString("scope_text"));
							dataMap.put("sort", jsonObj.optString("sort"));
							dataMap.put("distance", jsonObj.optString("distance"));
							dataMap.put("worktime", jsonObj.optString("worktime"));
							dataMap.put("time", jsonObj.optString("time"));
							dataMap.put("name", jsonObj.optString("name"));
							dataMap.put("image", jsonObj.optString("image")); // 获取医院图片

							dataMap.put("hospitalname", jsonObj.optString("hospitalname"));// 医院名称
							dataMap.put("type", jsonObj.optString("type"));
							dataMap.put("telphone", jsonObj.optString("telphone"));
							dataMap.put("hospitalroute", jsonObj.optString("hospitalroute"));
							dataMap.put("noshow_cause", jsonObj.optString("noshow_cause"));
							dataMap.put("cher", jsonObj.optString("cher"));
							dataMap.put("mobilecode", jsonObj.optString("mobilecode"));
							dataMap.put("addr", jsonObj.optString("addr"));
							dataMap.put("lng", jsonObj.optString("lng"));
							dataMap.put("lat", jsonObj.optString("lat"));
							dataMap.put("city", jsonObj.optString("city"));
							// distance is put a second time with the same value, which HashMap.put
							// simply overwrites.
							dataMap.put("distance", jsonObj.optString("distance"));
							dataMap.put("password", jsonObj.optString("password"));
							dataMap.put("hospitalimage", jsonObj.optString("hospitalimage"));
							dataMap.put("isshow", jsonObj.optString("isshow"));
							dataMap.put("tell", jsonObj.optString("tell"));
							dataMap.put("license", jsonObj.optString("license"));
							dataMap.put("borough", jsonObj.optString("borough"));
							dataMap.put("views", jsonObj.optString("views"));
							dataMap.put("introduction", jsonObj.optString("introduction"));
							dataMap.put("evaluate", jsonObj.optString("evaluate"));
							dataMap.put("order", jsonObj.optString("order"));
							// This second put replaces the server's isshow, so every row starts
							// with "0" whatever the response said.
							dataMap.put("isshow", "0");
							marketsList.add(dataMap);
						}
						// Skipped only when info was empty and the list held nothing or was just
						// cleared; the clear above has already notified.
						if (marketsList.size() > 0) {
							detailInfoAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "暂无分类数据", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				// A null result shows this toast and leaves the list and page as they were.
				Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
