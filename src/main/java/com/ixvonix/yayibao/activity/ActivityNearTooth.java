/*
 * Shows a paged list of nearby dental hospitals fetched from the server, and opens a hospital's
 * detail screen on tap. initUI works out the city, and possibly a borough, from the launching
 * intent, the saved "Select_city" preferences or the stored location, then starts the first
 * GetMarketInfo load. regUIEvent wires the list to an adapter built on marketsList, which each
 * load fills. GetMarketInfo reads the shared fields Flag, paixu, city, borough and page on its
 * background thread to build the request URL. isshow and isclear decide whether a load shows the
 * progress dialog and whether it replaces or appends rows.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.AdaptertitleItem;
import com.ixvonix.yayibao.activity.adapter.YuYueAdapter;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.androidquery.AQuery;
import com.valdalio.test.utils.HttpUtil;
import com.valdalio.test.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNearTooth extends BaseActivity {

	private PullToRefreshListView mListView;

	/**
	 * Rows for the list, one map of string fields per hospital. It is handed to the adapter in
	 * regUIEvent; onPostExecute fills it and then calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> marketsList;
	private ProgressDialog pd2;
	private YuYueAdapter detailInfoAdapter;
	private TextView near_paixu_text, near_city_text;
	private String[] pai_xu;
	/**
	 * Picks the URL form: "0" sends paixu as order_by, "1" adds borough (none for "全城"), and "2"
	 * and "" send the city with order_by=1.
	 */
	private String Flag = "";
	/**
	 * order_by sent when Flag is "0"; set from the tapped sort position.
	 */
	private String paixu = "1";
	/**
	 * Page numbers start at 1. Pull-down resets to 1, and each further-page load increments first;
	 * a further page that added no rows takes it back.
	 */
	private int page = 1;
	private boolean isshow = true;// 是否显示加载进度框
	/**
	 * When true, the next non-empty response clears marketsList before adding rows; when false,
	 * rows are appended and a page that adds none is rolled back.
	 */
	private boolean isclear = true;
	/**
	 * True while a page is loading, so reaching the last item asks for no further page meanwhile.
	 */
	private boolean loading = false;

	private TextView s_city;
	/**
	 * Set only from the intent's borough extra; "全城" means the whole city and sends no borough
	 * parameter.
	 */
	private String borough;
	private String city;
	private SharedPreferences shared;
	private String select_city, select_borogh;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_neartooth);
		setTitle("附近牙科");
		aq = new AQuery(this);// 实例化
		pd = new AppProgressDialog(this);
		pd2 = new AppProgressDialog(this);

		pd2.setMessage("正在加载列表");

		shared = getSharedPreferences("Select_city", Context.MODE_PRIVATE);
		// 显示正在加载列表
		pd2.show();

		// initData must run first because GetBackData writes to the label views it looks up. The
		// load started below finishes in onPostExecute, which uses mListView and detailInfoAdapter
		// as assigned by regUIEvent.
		initData();

		GetBackData();// 接收传递过来的数据，并对城市选择做处理

		// 请求数据
		loadData();

		// The sort popup's list is inflated once here and refilled by showSortMenu on each open.
		titlelist = (ListView) LayoutInflater.from(this).inflate(
				R.layout.item_title_listview, null).findViewById(
				R.id.item_title_listview);
		title_button = new PopupWindow(titlelist, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		title_button.setFocusable(true);
		title_button.setOutsideTouchable(true);
		title_button.update();
		title_button.setBackgroundDrawable(new BitmapDrawable());

	}

	/* 接收传递过来的城市和区域，shared用来保存上一次选择的城市 */
	private void GetBackData() {
		String s_cityString = shared.getString("s_city", "");

		select_city = getIntent().getStringExtra("s_city");
		select_borogh = getIntent().getStringExtra("borough");

		// City precedence: a city in the intent wins and is saved; next, the stored location when
		// no city is saved; next, the saved city with Flag "2"; last, the location value as it is.
		if (select_city == null || select_city.equals("")) {
			// With no saved city, a known location is the screen's city ("0" is spf_Get's default).
			if (s_cityString.equals("") && spf_Get("location", "weizhi") != null
					&& !spf_Get("location", "weizhi").equals("")
					&& !spf_Get("location", "weizhi").equals("0")) {
				s_city.setText(spf_Get("location", "weizhi"));
				city = spf_Get("location", "weizhi");
			} else {
				if (s_cityString != null && !s_cityString.equals("")) {
					Flag = "2";
					city = s_cityString;
				} else {

					city = spf_Get("location", "weizhi");
				}
			}
		} else {
			// Saving the intent's city makes it the default on later opens without the extra, and
			// CityClick offers it too.
			shared.edit().putString("s_city", select_city).commit();
			s_city.setText(select_city);
			Flag = "2";
			city = select_city;
		}

		// A borough from the intent overrides Flag "2" with "1", so requests add it; for city X
		// and borough Y the label reads "X-Y".
		if (select_borogh != null && !select_borogh.equals("")) {
			Flag = "1";
			borough = select_borogh;
			near_city_text.setText(city + "-" + borough);
		}
	}

	@Override
	public void regUIEvent() {
		mListView = (PullToRefreshListView) findViewById(R.id.near_listview);
		detailInfoAdapter = new YuYueAdapter(marketsList,
				getApplicationContext());

		// Only the pull-down gesture is enabled; further pages are requested from the last-item
		// listener below.
		mListView.setMode(Mode.PULL_DOWN_TO_REFRESH);

		mListView.setAdapter(detailInfoAdapter);
		mListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新，将会从第一页开始
						isshow = false;
						// Reloads page 1 without the dialog; isclear makes the reply replace the
						// rows instead of appending.
						isclear = true;
						page = 1;
						loadData();
						detailInfoAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isclear = false;
						isshow = false;
						page++;
						loadData();
						detailInfoAdapter.notifyDataSetChanged();
					}
				});

		mListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Without this guard, reaching the end again while page 2 loads would push
						// page to 3, 4 and so on before any reply.
						if (loading) {
							return;
						}
						isclear = false;
						isshow = false;
						page++;
						loadData();
						detailInfoAdapter.notifyDataSetChanged();
					}
				});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The whole row map goes out as the "data" extra, through putExtra(String,
				// Serializable).
				HashMap<String, String> listmap = (HashMap<String, String>) parent
						.getItemAtPosition(position);

				startActivity(new Intent(getApplicationContext(), ActivityHospitalDel.class)
						.putExtra("data", listmap));// 进入医院详情
			}
		});
	}

	public void ItemClick(View v) {
		/* 排序选择 */
		pai_xu = getResources().getStringArray(R.array.near_paixu);
		// Flag "0" lets ListOnItemClick set paixu, which later requests send as order_by.
		Flag = "0";
		showSortMenu(v, pai_xu);
	}

	/* 城市选择的点击事件 */
	public void CityClick(View v) {

		shared.edit().putString("city", "1").commit();// 添加一个标记


		String s_cityString = shared.getString("s_city", "");

		// Defaults CitySelect to the saved city, or, when none is saved, to the located city that
		// "全城" stands for (the label may read "city-borough").
		if (s_cityString == null || s_cityString.equals("")) {

			new CitySelect(this, v, "全城");
		} else {
			new CitySelect(this, v, s_cityString);
		}

	}

	PopupWindow title_button;
	private ListView titlelist;

	private void showSortMenu(View v, String[] ss) {
		// Opening the sort menu makes the next load show the progress dialog again.
		isshow = true;

		titlelist.setAdapter(new AdaptertitleItem(this, ss));
		if (titlelist != null) {
			title_button.showAsDropDown(v);
		}
		titlelist.setOnItemClickListener(new ListOnItemClick());
	}

	public void initData() {
		near_paixu_text = (TextView) findViewById(R.id.near_paixu_text);
		near_city_text = (TextView) findViewById(R.id.near_city_text);
		// s_city and near_city_text both refer to the same near_city_text view.
		s_city = (TextView) findViewById(R.id.near_city_text);
		marketsList = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * Each call starts a new GetMarketInfo, which reads page, Flag, city, borough and paixu only
	 * when it runs, so callers set those first.
	 */
	private void loadData() {
		// 数据加载. Reaching the last item starts no load while one runs.
		loading = true;
		new GetMarketInfo().execute();
	}

	public class GetMarketInfo extends AsyncTask<String, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Refresh and further-page loads clear isshow, so they run without pd2.
			if (isshow) {
				pd2.show();
			}
		}

		@Override
		protected Object doInBackground(String... params) {

			// Base request with page, stored lat/lng and city. Example: Flag "1" with borough "全城"
			// builds the same URL as Flag "2", order_by=1 with no borough.
			String url = StringUtils.URL() + "new/hospital_list?page=" + page
					+ "&lat=" + spf_Get("location", "lat")
					+ "&lng=" + spf_Get("location", "lng")
					+ "&city=" + city;

			if (Flag.equals("0")) {
				url = url + "&order_by=" + paixu;

			} else if (Flag.equals("1")) {

				if (borough.equals("全城")) {
					url = StringUtils.URL()
							+ "new/hospital_list?page=" + page
							+ "&lat="
							+ spf_Get("location", "lat")
							+ "&lng="
							+ spf_Get("location", "lng")
							+ "&city=" + city + "&order_by=" + "1";

				} else {
					url = StringUtils.URL()
							+ "new/hospital_list?page=" + page
							+ "&lat="
							+ spf_Get("location", "lat")
							+ "&lng="
							+ spf_Get("location", "lng")
							+ "&city=" + city + "&borough=" + borough
							+ "&order_by=" + "1";
				}

			} else if (Flag.equals("2")) {

				url = StringUtils.URL()
						+ "new/hospital_list?page=" + page
						+ "&lat=" + spf_Get("location", "lat")
						+ "&lng=" + spf_Get("location", "lng")
						+ "&city=" + city + "&order_by=" + "1";

			} else {
				url = url + "&order_by=" + "1";
			}

			// No form fields are sent; everything travels in the query string of this POST.
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			Log.e("url", url);
			return HttpUtil.doPostJson(url, paramsList);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Cleared before any parsing, so an empty or failed reply still lets the next list end
			// start a load.
			loading = false;
			// Row count before this reply; it is compared at the end to see whether a further page
			// added anything.
			int shown = marketsList.size();

			// 回调结束，关闭进度条
			if (pd2 != null && pd2.isShowing()) {
				pd2.dismiss();
			}
			// Stops the pull-to-refresh indicator whatever the outcome.
			mListView.onRefreshComplete();
			JSONObject object = (JSONObject) result;

			if (object != null) {

				try {

					if (object.getString("status").equals("1")) {

						JSONArray array = object.getJSONArray("info");

						// An empty info array leaves the current rows as they are, even when
						// isclear is set.
						if (array != null && array.length() > 0) {
							if (isclear) {
								marketsList.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject market = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								// getString throws if a key is absent, which ends the loop at that
								// row and jumps to the catch, which shows the rows added so far.
								map.put("hid", market.getString("hid"));
								map.put("hospitalname",
										market.getString("hospitalname"));
								map.put("hospitalimage",
										market.getString("hospitalimage"));
								map.put("distance",
										market.getString("distance"));
								map.put("evaluate",
										market.getString("evaluate"));
								map.put("order", market.getString("order"));
								map.put("borough", market.getString("borough"));
								map.put("lng", market.getString("lng"));
								map.put("lat", market.getString("lat"));
								map.put("worktime", market.getString("worktime"));
								map.put("addr", market.getString("addr"));
								map.put("introduction", market.getString("introduction"));
								map.put("isshow", "0");

								marketsList.add(map);

							}

							if (marketsList.size() > 0) {
								// 通知适配器刷新数据
								detailInfoAdapter.notifyDataSetChanged();
							} else {
								showToatWithShort("未查询到您所需的数据！");
							}

						} else {
							showToatWithShort("已加载全部数据！");

						}

					} else {
						// For any status other than "1", info holds the message to show.
						showToatWithShort(object.getString("info"));

					}

				} catch (JSONException e) {
					detailInfoAdapter.notifyDataSetChanged();
					showToatWithShort("未查询到您所需要的数据！");
					e.printStackTrace();
				}
			} else {
				showToatWithShort("服务器错误");
			}
			// A further page that added no rows (empty or failed) is asked for again next time.
			if (!isclear && marketsList.size() == shown) {
				// Example: page 3 holds 20 rows, the list end moves page to 4, the reply is empty,
				// the size stays 20, so page returns to 3.
				page--;
			}

		}

	}

	class ListOnItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			title_button.dismiss();
			// 判断点击的是哪个值
			if (Flag.equals("0")) {
				// Position maps to order_by: the first entry sends "1", the second "2", and the
				// last entry sends an empty value.
				paixu = (position + 1) + "";// 根据条目的索引拼接排序参数
				near_paixu_text.setText(pai_xu[position]);
				// Flag is "0" now, so later requests send city and order only, with no borough.
				near_city_text.setText("全城");
				if (position == pai_xu.length - 1) {
					paixu = "";
				}
			} else if (Flag.equals("1")) {

				near_city_text.setText(city + "-" + borough);
			}
			// A new order starts again from page 1 and replaces the rows.
			page = 1;
			isclear = true;
			loadData();
		}

	}
}
