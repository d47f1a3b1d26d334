/*
 * Lists offers as a paged, pull-to-refresh list for the "hid" passed in the intent. Each load runs
 * a new GetMarketInfo task that reads the shared page field. Pulling down resets it to 1 and
 * pulling up adds one. The task's result replaces or extends marketsList, which the adapter
 * displays. Tapping a row opens ActivityWebView with that offer's detail URL and its fields.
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

public class ActivityYouHui extends BaseActivity {
    private PullToRefreshListView mListView;
    /**
     * One-based page number. It is read when the background task runs, not when the load is
     * requested.
     */
    private int page = 1;
    /**
     * Shown only for the first load in initUI; refreshes rely on the pull-to-refresh indicator.
     */
    private ProgressDialog pd2;
    private KePuCjAdapter detailInfoAdapter;
    /**
     * The adapter holds this same list object and onPostExecute changes it in place, so the field
     * must not be reassigned once the adapter exists.
     */
    private ArrayList<HashMap<String, String>> marketsList;

    @Override
    public void undateUI(Message msg) {
    }

    @Override
    public void initUI() {
        setContentView(R.layout.activity_kepu_changjian);
        aq = new AQuery(this);
        setTitle("优惠信息");
        pd = new AppProgressDialog(this);
        pd2 = new AppProgressDialog(this);
        pd2.setMessage("正在加载列表");
        aq.id(R.id.youhui_head).getView().setVisibility(View.VISIBLE);

        pd2.show();
        initData();
        loadData();
    }

    @Override
    public void regUIEvent() {

        mListView = (PullToRefreshListView) this.findViewById(R.id.kepu_cj_listview);
        detailInfoAdapter = new KePuCjAdapter(marketsList, getApplicationContext());
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setAdapter(detailInfoAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The notify calls here run before the request returns; the rows actually change
                // in onPostExecute.
                page = 1;
                loadData();
                detailInfoAdapter.notifyDataSetChanged();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before loading and never rolled back. If page 3 comes back empty, page
                // stays 3 and the next pull-up asks for page 4.
                page += 1;
                loadData();
                detailInfoAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows are offset by one by the header the pull-to-refresh list puts above them,
                // so position 1 maps to index 0.
                HashMap<String, String> uidmap = marketsList.get(position - 1);

                HashMap<String, String> map = new HashMap<String, String>();
                // The detail page is addressed by the row's id. The whole map goes to the web view
                // as the "data" extra.
                String url = StringUtils.urlString1()+"new/h_yh_id?id="+uidmap.get("id");
                map.put("url", url);
                map.put("s_title", "优惠信息");
                map.put("title", uidmap.get("title"));
                map.put("content", uidmap.get("content"));
                map.put("image", uidmap.get("image"));
                startActivity(new Intent(getApplicationContext(), ActivityWebView.class).putExtra("data", map));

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
        protected Object doInBackground(String... params) {
            // Both the hid extra and the current page go into the query string; the POST body is
            // empty.
            String url = StringUtils.urlString1()+"new/h_yh?hid="+getIntent().getStringExtra("hid")+"&page="+page;

            Log.e("url", url);
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            return HttpUtil.doPostJson(url, param);
        }
        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, so it can safely dismiss the dialog and change the list.
            super.onPostExecute(result);

            if (pd2 != null && pd2.isShowing()) {
                pd2.dismiss();
            }
            mListView.onRefreshComplete();
            // A null result, such as from a failed request, leads to the server-error toast below.
            JSONObject data = (JSONObject) result;
            if (data != null) {
                try {


                    Log.e("data", data.toString());
                    if (data.getString("status").equals("1")) {
                        JSONArray array = data.getJSONArray("info");
                        if (array != null && array.length() > 0) {
                            // Page 1 replaces the shown rows; a further page is appended. An
                            // empty page keeps whatever is already displayed.
                            if (page == 1) {
                                marketsList.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("id", object.getString("id"));

                                map.put("hid", object.getString("hid"));
                                map.put("title", object.getString("title"));
                                map.put("content", object.getString("content"));
                                map.put("sort", object.getString("sort"));

                                map.put("time", object.getString("time"));
                                map.put("url", object.getString("url"));
                                map.put("image", object.getString("image"));
                                marketsList.add(map);

                            }
                            if (marketsList.size() > 0) {
                                detailInfoAdapter.notifyDataSetChanged();


                            } else {
                                Toast.makeText(getApplicationContext(), "暂无优惠信息！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showToatWithShort("暂无优惠信息");
                        }
                    } else {
                        // A status other than "1" shows the server's "info" text and leaves the
                        // list unchanged.
                        Toast.makeText(getApplicationContext(), data.getString("info"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // Any missing key aborts the page part-way through. Rows added before it stay
                    // in marketsList, but the adapter is not notified.
                    Toast.makeText(getApplicationContext(), "暂无分类数据", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();

            }

        }
    }

}
