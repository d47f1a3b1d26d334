/*
 * Shows the user's reservations in a pull-to-refresh list, one page per request. Each load is a
 * GetMarketInfo task that posts to login/my_reserve with the session id and page number. It parses
 * the "info" array into string maps and appends them to marketsList, which the adapter displays.
 * Pulling down clears the list and reloads page 1; reaching the last row appends the next page.
 * Tapping a row opens ActivityYuyueDeatil with that row's map as the "data" extra.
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
import com.ixvonix.yayibao.activity.adapter.MyYuYueAdapter;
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
 * 我的预约
 * 
 * 
 */
public class ActivityMyYuyue extends BaseActivity{

	// 商圈列表数据源
	private ArrayList<HashMap<String, String>> marketsList;
	private MyYuYueAdapter detailInfoAdapter;
	private ProgressDialog pd,pd2;
	private PullToRefreshListView mListView;
	private ArrayList<HashMap<String, String>> ListData;
	/**
	 * Next page to request; it starts at 1, and only pull-down resets it.
	 */
	private int page = 1;
	/**
	 * When true, the next load empties the list before adding its rows.
	 */
	private boolean isclear = false;
	/**
	 * When true, the next load shows pd2 while it runs; the first load gets the dialog from initUI
	 * instead.
	 */
	private boolean isshow = false;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_my_yuyue);
		setTitle("我的预约");
		aq =new AQuery(this);
		pd = new AppProgressDialog(this);
		pd2 = new AppProgressDialog(this);
		pd2.setMessage("正在加载列表");
		// pd2 stays up until the first load's onPostExecute dismisses it.
		pd2.show();
		initData();
		loadData();
		mListView = (PullToRefreshListView) this.findViewById(R.id.listview);
	}

	@Override
	public void regUIEvent() {

		// The adapter wraps marketsList itself, so the clear and add calls in GetMarketInfo show
		// up after notifyDataSetChanged; initData must have created the list before this line
		// runs.
		detailInfoAdapter = new MyYuYueAdapter(marketsList, this
				.getApplicationContext());
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setAdapter(detailInfoAdapter);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isclear = true;
						isshow = false;
						page = 1;
						loadData();
						detailInfoAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isclear = false;
						page += 1;
						loadData();
						detailInfoAdapter.notifyDataSetChanged();
					}

				});

		// Reaching the last row asks for the next page with the progress dialog and appends its
		// rows. For example, after page 1 the page becomes 2 and its rows go below.
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				isshow = true;
				isclear = false;
				page += 1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				startActivity(new Intent(ActivityMyYuyue.this,
						ActivityYuyueDeatil.class).putExtra("data", map));
			}
		});

	}

	private void loadData() {
		new GetMarketInfo().execute();
	}

	public void initData() {
		marketsList = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * 返回
	 */
	@Override
	public void back(View v) {
		finish();
	}

	public class GetMarketInfo extends AsyncTask<String, Object, Object> {
		// page and isclear are taken when the task is made, so a load started while another is
		// on its way does not change which page that one asks for or whether it clears the rows.
		private final int page = ActivityMyYuyue.this.page;
		private final boolean isclear = ActivityMyYuyue.this.isclear;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isshow == true) {
				pd2.show();
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			// uid and page go in the query string, and the form body is empty.
			String url = StringUtils.URL() + "login/my_reserve?"
					+"uid="+getUsershare("session_id")+"&page=" + page;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			return HttpUtil.doPostJson(url, param);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// 关闭加载进度对话框

			if (pd2 != null && pd2.isShowing()) {
				pd2.dismiss();
			}
			mListView.onRefreshComplete();
			JSONObject data = (JSONObject) result;
			// A null result passes the cast unchanged; it is reported as a server error and leaves
			// the list as it was.
			if (data != null) {
				try {
					JSONArray array = data.getJSONArray("info");
					// Clearing happens only after "info" has been read; if it is missing, the
					// exception skips the clear and the old rows stay.
					if (isclear == true) {
						marketsList.clear();
						detailInfoAdapter.notifyDataSetChanged();
					}
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							// Every row must carry all thirteen keys; a missing one throws and
							// ends the loop, so the rows after it are dropped.
							JSONObject object = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("uid", object.getString("uid"));
							map.put("did", object.getString("did"));
							map.put("rid", object.getString("rid"));
							map.put("r_name", object.getString("r_name"));
							map.put("r_time", object.getString("r_time"));
							map.put("day", object.getString("day"));
							map.put("time", object.getString("time"));
							map.put("nickname", object.getString("nickname"));
							map.put("d_phone", object.getString("d_phone"));
							map.put("image", object.getString("image"));
							map.put("hospitalname",
									object.getString("hospitalname"));
							map.put("status", object.getString("status"));
							map.put("rpwd", object.getString("rpwd"));
							marketsList.add(map);
						}
						if (marketsList.size() > 0) {
							detailInfoAdapter.notifyDataSetChanged();
						}
					} else {
						// With an empty array this toast shows, and a pull-down refresh will
						// already have cleared the list.
						Toast.makeText(getApplicationContext(), "暂无分类数据", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// Rows added before a row failed to parse are shown too.
					detailInfoAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "暂无分类数据", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
}
