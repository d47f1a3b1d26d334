/*
 * Shows a paged list of the signed-in user's answers from the "doctor/my_answer" endpoint.
 * Pull-down reloads from the first page and pull-up appends the next page. initUI builds the list
 * and issues the first load, regUIEvent wires the refresh and item-click listeners, and every load
 * goes through getList. All loads share the page counter, the isshow flag and the datas list,
 * which the adapter renders directly. Rows are therefore changed in place and then announced with
 * notifyDataSetChanged. Tapping a row opens the detail screen with that row's id.
 */
package com.ixvonix.yayibao.activity;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.YiwenjiedaAdapter;
import com.ixvonix.yayibao.util.HttpUtil;
import com.valdalio.test.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ActivityWodehuida extends BaseActivity {
	private PullToRefreshListView lvList;
	private YiwenjiedaAdapter adater;
	// Backing list handed to the adapter; the same instance is cleared and refilled and never
	// replaced, so the adapter keeps seeing the current rows.
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	// Only the first load shows the blocking progress dialog; both refresh gestures turn it off
	// because the list's own refresh indicator is already showing.
	private boolean isshow = true;
	// Number of the next page to request; getList sends it and then increments it, so after the
	// first load it is 2.
	int page = 1;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_wodehuida);
		setTitle("我的问问");
		lvList = (PullToRefreshListView) findViewById(R.id.lv_list);
		adater = new YiwenjiedaAdapter(getApplicationContext(), datas);
		lvList.setAdapter(adater);
		lvList.setRefreshing();
		getList(true);
	}

	@Override
	public void regUIEvent() {
		lvList.setMode(PullToRefreshBase.Mode.BOTH);
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reset before reloading: the request sends page 1 and leaves the counter at 2 for
				// the next pull-up.
				page = 1;
				isshow = false;
				getList(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No page change here because getList's post-increment already advanced the
				// counter. For example, after page 1 has loaded the counter is 2, so this sends 2
				// and leaves 3.
				isshow = false;
				getList(false);
			}
		});
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition on the inner ListView accounts for the pull-to-refresh header
				// rows, so the position maps to the right entry in datas.
				HashMap<String, String> data = (HashMap<String, String>) lvList.getRefreshableView().getItemAtPosition(position);
				startActivity(getIntent(ActivityYinwenjiadaDetail.class).putExtra("id", data.get("id")));
			}
		});
	}

	// isClear decides whether the response replaces the current rows (first load, pull-down) or is
	// appended to them (pull-up).
	private void getList(final boolean isClear) {
		RequestParams params = new RequestParams();
		params.put("uid",getUsershare("session_id"));
		// Post-increment: the current page number is sent and the counter advances before the
		// response arrives.
		params.put("page", page++ + "");
		HttpUtil.getClient().post(StringUtils.urlString1() + "doctor/my_answer", params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							// Clearing happens only once a non-null response is in, so a failed
							// request leaves the old rows on screen.
							if (isClear) {
								datas.clear();
							}
							try {
								// getInt throws when status is missing or not numeric, which lands
								// in the catch and shows the no-more-data message.
								if (response.getInt("status") == 1) {
									System.out.println(response.toString());
									JSONArray array = response
											.getJSONArray("info");
									for (int i = 0; i < array.length(); i++) {
										JSONObject json = array
												.getJSONObject(i);
										HashMap<String, String> data = new HashMap<String, String>();
										// getString throws JSONException if any of these keys is
										// missing, which ends the loop and goes to the catch
										// block.
										data.put("id", json.getString("id"));
										data.put("uid", json.getString("uid"));
										data.put("content",
												json.getString("content"));
										data.put("time",
												json.getString("time"));
										data.put("userimage",
												json.getString("userimage"));
										data.put("nickname",
												json.getString("nickname"));
										data.put("image",
												json.getString("image"));
										data.put("count",
												json.getString("count"));
										datas.add(data);
									}
									adater.notifyDataSetChanged();
								} else {
									// On a status other than 1, the server's info field is shown
									// as the message.
									showToatWithShort(response.getString("info"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToatWithShort("没有数据了");
								lvList.onRefreshComplete();
								dimissProgressDialog();
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success or failure, so the refresh indicator and
						// dialog are reset here on every path.
						lvList.onRefreshComplete();
						dimissProgressDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						if (isshow) {
							showProgressDialog("加载数据，请稍后……", true);
						}
					}
				});
	}
}
