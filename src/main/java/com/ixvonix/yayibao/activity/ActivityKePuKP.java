/*
 * Shows the same kind of paged article list in a PullToRefreshListView and opens a tapped article
 * in ActivityWebView. Pull-down resets page to 1, reaching the last row advances it, and both
 * start GetMarketInfo. Its result replaces the rows on page 1 and appends them on later pages. The
 * click handler reads nid, title, content and thumb from the row maps that onPostExecute builds.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.KePuCjAdapter;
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

public class ActivityKePuKP extends BaseActivity {

	private PullToRefreshListView mListView;
	private KePuCjAdapter detailInfoAdapter;
	private int page = 1;
	private ProgressDialog pd2;
	private ArrayList<HashMap<String, String>> marketsList;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_kepu_changjian);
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
		mListView = (PullToRefreshListView) findViewById(R.id.kepu_cj_listview);
		detailInfoAdapter = new KePuCjAdapter(marketsList, getApplicationContext());
		// Only the pull-down gesture is enabled, so further pages come from the last-item listener
		// below rather than from onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setAdapter(detailInfoAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Rows are not cleared here. They stay on screen until a non-empty page-1 response
				// clears and refills them in onPostExecute.
				page=1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page+=1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Every time the last row becomes visible, page advances by one and the next page
				// is added below the rows already shown.
				page+=1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position counts the refresh header that PullToRefreshListView adds as row 0. The
				// first article therefore arrives as position 1 and maps to index 0.
				HashMap<String, String> uidmap = marketsList.get(position-1);
				// Example: a row with nid 15 gives urlString1() followed by new/new_id?id=15. The
				// map is passed as a Serializable extra under data, together with the page title,
				// the article title, content and thumbnail.
				String url = StringUtils.urlString1()
						+ "new/new_id?id="
						+ uidmap.get("nid");
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("url", url);
				map.put("s_title", "科普文章");
				map.put("title", uidmap.get("title"));
				map.put("content", uidmap.get("content"));
				map.put("thumb", uidmap.get("thumb"));
				
				startActivity(new Intent(getApplicationContext(),ActivityWebView.class)
				.putExtra("data", map));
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
		@Override
		protected void onPreExecute() {
			// No dialog is shown here. pd2 is only shown in initUI, so later loads show only the
			// list's own refresh indicator.
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			String url = StringUtils.urlString1() + "new/news_list?id=2"
					+"&page="+page;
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
			// This runs for every result, including a null one, so the pull indicator stops as
			// soon as any response returns.
			mListView.onRefreshComplete();
			JSONObject data = (JSONObject) result;
			System.out.println("data" + data);
			if (data != null) {
				// A missing key throws JSONException, which shows the no-data toast. Items added
				// before the failure stay in the list without a notify.
				try {
					if (data.getString("status").equals("1")) {
						JSONArray array = data.getJSONArray("info");
						// On an empty array the previous rows are kept, because the clear happens
						// only inside this branch, and only for the first page.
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
								Toast.makeText(getApplicationContext(), "未查询到您所需要的数据！", Toast.LENGTH_SHORT).show();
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
