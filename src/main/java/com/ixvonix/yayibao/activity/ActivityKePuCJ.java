/*
 * Lists entries from new/news_list with id=1 in a pull-to-refresh list and opens a tapped one in
 * ActivityWebView. initUI creates the query helper and the dialogs, creates marketsList and starts
 * the first load. regUIEvent wires the adapter and listeners, and GetMarketInfo's result step also
 * needs mListView and detailInfoAdapter from it. Each load posts from a background thread. On the
 * UI thread it then clears marketsList and refills it from the response array, so every refresh or
 * scroll replaces the list rather than appending to it.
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

public class ActivityKePuCJ extends BaseActivity {
    /**
     * Shown only for the first load in initUI; every onPostExecute dismisses it if it is still up.
     */
    private ProgressDialog pd2;
    /**
     * Backing list for the adapter; each successful response replaces its contents.
     */
    private ArrayList<HashMap<String, String>> marketsList;
    private ArrayList<HashMap<String, String>> ListData;
	private PullToRefreshListView mListView;
	private KePuCjAdapter detailInfoAdapter;
	private int page = 1;
	
	@Override
	public void undateUI(Message msg) {
		
	}
	@Override
	public void initUI() {
		setContentView(R.layout.activity_kepu_changjian);
		aq= new AQuery(this);
		pd = new AppProgressDialog(this);
		pd2 = new AppProgressDialog(this);
        pd2.setMessage("\u6b63\u5728\u52a0\u8f7d\u5217\u8868");
        pd2.show();
        initData();
        loadData();
	}
	@Override
	public void regUIEvent() {
		mListView = (PullToRefreshListView) findViewById(R.id.kepu_cj_listview);
		// Takes marketsList, so initData must already have run in initUI.
		detailInfoAdapter = new KePuCjAdapter(marketsList,getApplicationContext());
		//下拉刷新
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setAdapter(detailInfoAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The notifyDataSetChanged right after loadData runs before new data arrives; the
				// new rows appear when onPostExecute notifies again.
				page = 1;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});

		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last row starts another load, which replaces the same list rather
				// than adding a page.
				page++;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});


		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
				// location is one more than the list index, so tapping position 1 opens
				// marketsList[0].
				HashMap<String, String> uidmap = marketsList.get(location - 1);
				//跳转 活动 资讯界面
				HashMap<String, String> map =new HashMap<String, String>();
				// The detail URL is built from nid; title, content and thumb travel along in a
				// HashMap extra named data.
				String url = StringUtils.urlString1()+"new/new_id?id="+uidmap.get("nid");
				map.put("url", url);
				map.put("s_title", "\u5e38\u89c1\u7259\u75c5");
				map.put("title", uidmap.get("title"));
				map.put("content", uidmap.get("content"));
				map.put("thumb", uidmap.get("thumb"));
				startActivity(new Intent(getApplicationContext(),ActivityWebView.class).putExtra("data", map));

			}
		});
	}
	public void initData(){
		marketsList=new ArrayList<HashMap<String, String>>();
	}
	private void loadData(){
		new GetMarketInfo().execute();
	}

		/**
		 * Each execute creates a new task; overlapping loads each clear and refill marketsList, so
		 * the one that finishes last decides the rows.
		 */
		public class GetMarketInfo extends AsyncTask<String, Object, Object> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
	
			@Override
			protected Object doInBackground(String... params) {
				String url = StringUtils.URL()+"new/news_list?id=1";
				Log.e("url", url);
				// The post carries no form fields; the id is in the URL.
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
				// Ends the refresh indicator before parsing, so it stops even when the reply is
				// bad.
				mListView.onRefreshComplete();
				// A null result skips parsing and falls through to the server-error toast.
				JSONObject data = (JSONObject) result;
				System.out.println("data"+data);
				if (data != null) {
					try {
						if(data.getString("status").equals("1")){
							JSONArray array = data.getJSONArray("info");
							// An empty array keeps the previous rows, because clear runs only
							// inside this branch.
							if (array != null && array.length() > 0) {
								marketsList.clear();
								for (int i = 0; i < array.length(); i++) {
									// A missing key throws mid-loop after clear, leaving only the
									// entries parsed so far without a notify, and the catch shows
									// a toast.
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
									Toast.makeText(getApplicationContext(), "\u672a\u67e5\u8be2\u5230\u60a8\u6240\u9700\u8981\u7684\u6570\u636e\uff01",Toast.LENGTH_SHORT).show();
								}
							}else{
								showToatWithShort("\u6682\u65e0\u6570\u636e\u5206\u7c7b");;
							}
						}else{
							Toast.makeText(getApplicationContext(), data.getString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(), "\u6682\u65e0\u5206\u7c7b\u6570\u636e", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "\u670d\u52a1\u5668\u9519\u8bef", Toast.LENGTH_SHORT).show();
				}
			}
		}
}
