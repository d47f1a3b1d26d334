/*
 * Evaluations come from the new/h_evaluation endpoint, keyed by hid and page, and fill a
 * PullToRefreshListView that takes pulls in both directions. initUI reads hid, shows the loading
 * dialog and starts the first load. regUIEvent binds the adapter over marketsList and wires the
 * two refresh callbacks. Each GetMarketInfo task reads the activity's page and hid when it builds
 * the URL. It reads page again when the result arrives, to choose between replacing and appending
 * rows.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.UserShuoShuoItemAdapter;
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

/**
 * Lists user evaluations of the hospital whose "hid" arrives in the intent. Pull-down reloads page
 * 1; pull-up appends the next page.
 */
public class PingLun extends BaseActivity {
	private ProgressDialog pd2;
	private PullToRefreshListView mListView;
	private ArrayList<HashMap<String, String>> marketsList;
	private UserShuoShuoItemAdapter detailInfoAdapter;
	// 分页加载数据定义参数
	private int page = 1;
	/**
	 * Filled from the "hid" extra in initUI; if the extra is absent, getStringExtra returns null
	 * and the URL then carries the text "null".
	 */
	private String hid = "";

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_pinglun);
		setTitle("用户评价");
		hid = getIntent().getStringExtra("hid");
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		pd2 = new AppProgressDialog(this);
		pd2.setMessage("正在加载列表");
		// Shown directly, since onPreExecute here never shows a dialog; each finished load
		// dismisses it.
		pd2.show();
		initData();
		loadData();
		mListView = (PullToRefreshListView) findViewById(R.id.pinglun_xlistview);
	}

	@Override
	public void regUIEvent() {
		detailInfoAdapter = new UserShuoShuoItemAdapter(this, marketsList);
		// BOTH allows pull-down and pull-up, so each gesture reaches one of the two callbacks
		// below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(detailInfoAdapter);
		// listview下下拉刷新
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after pages 1 and 2 are shown, page returns to 1 and the response's
				// page==1 check clears the list before adding.
				page = 1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Moves on one page, e.g. 2 to 3; the task appends those rows since page is no
				// longer 1.
				page = page + 1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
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
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... arg0) {
			// page and hid are read from the activity when this runs on the background thread, not
			// copied when the task is made.
			String url = StringUtils.urlString1() + "new/h_evaluation?hid=" + hid + "&page=" + page;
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
					String status = data.getString("status");
					/**
					 * 如果返回为“1” 过去数据
					 */
					if (status.equals("1")) {
						JSONArray jData = data.getJSONArray("info");
						// An info array that prints as "[]" means no evaluations: only a toast
						// shows and the rows stay as they were, even on page 1.
						if (jData.toString().equals("[]") || jData.toString() == null) {
							showToatWithShort("暂无用户评价!");
						} else {
							// Page 1 replaces the rows; a further page is appended.
							if (page == 1) {
								// page is read again here, on the main thread, so it is the
								// activity's value when the response arrives.
								marketsList.clear();
							}
							for (int i = 0; i < jData.length(); i++) {
								JSONObject jsonObj = jData.getJSONObject(i);// 一次获取一个对象数据
								HashMap<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("eid", jsonObj.optString("eid"));
								dataMap.put("uid", jsonObj.optString("uid"));
								dataMap.put("hid", jsonObj.optString("hid"));
								dataMap.put("evaluation", jsonObj.optString("evaluation"));
								dataMap.put("time", jsonObj.optString("time"));
								dataMap.put("nickname", jsonObj.optString("nickname"));
								dataMap.put("image", jsonObj.optString("image"));

								marketsList.add(dataMap);
							}
						}

						if (marketsList.size() > 0) {
							detailInfoAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// Thrown when status or info is missing or not of the expected type; the list
					// is left unchanged.
					Toast.makeText(getApplicationContext(), "暂无分类数据", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
