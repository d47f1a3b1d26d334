/*
 * Lists hospitals for booking, one page at a time, from a server list filtered by city, borough,
 * sort order or search text. initUI finds the views through initData, picks the city and filter
 * through GetBackData and starts the first load. regUIEvent then wires the pull-down, last-item,
 * row, search and search-toggle events. The pull-down, last-item, search and sort triggers set the
 * shared fields Flag, page, isclear and isshow and call loadData. Its GetMarketInfo task builds
 * the URL from those fields off the main thread and merges the reply into marketsList, the list
 * passed to YuYueAdapter. onPostExecute uses mListView and detailInfoAdapter, which regUIEvent
 * sets, so regUIEvent must have run before the first reply arrives.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ActivityYuYue extends BaseActivity {

	/**
	 * "0" means a sort menu was opened, "1" means a borough came in the intent, "2" means a
	 * city came from the intent or from saved prefs, and "3" means a search was made.
	 * doInBackground checks "0" and "1" before search and "2".
	 */
	private String Flag = "";
	/**
	 * Sort labels read from R.array.near_paixu when the sort menu opens; ListOnItemClick maps a
	 * picked index to an order_by value.
	 */
	private String [] pai_xu;
	/**
	 * Borough from the intent, set only when Flag becomes "1"; doInBackground sends it unless it
	 * equals "全城".
	 */
	private String borough;
	private EditText et_search;
	/**
	 * List inside the title_button popup that shows the sort labels.
	 */
	private ListView titlelist;
	/**
	 * Starts at 1. Pull-down sets it back to 1, and reaching the last item adds 1; a further page
	 * that added no rows takes it back.
	 */
	private int page = 1;
	/**
	 * City sent as the city parameter of every request; only GetBackData sets it.
	 */
	private String city;
	private TextView s_city;
	private String select_city;
	private String select_borogh;
    private ImageView zixun_serach;
    private RelativeLayout yuyue_sousuo_rela;
    private PullToRefreshListView mListView;
    /**
     * Rows for the adapter, one map per hospital with the keys hid, hospitalname, hospitalimage,
     * distance, evaluate, order, borough and isshow.
     */
    private ArrayList<HashMap<String, String>> marketsList;
 	private YuYueAdapter detailInfoAdapter;
 	private TextView yuyue_paixu_text, yuyue_city_text;
 	private ProgressDialog pd2;
 	private SharedPreferences shared;
 	/**
 	 * Whether the next task shows pd2 in onPreExecute; refresh and last-item loads set it false,
 	 * and opening the sort menu sets it true.
 	 */
 	private boolean isshow = true;
 	/**
 	 * True makes the next non-empty reply replace the rows and false appends them; false also lets
 	 * an unproductive load roll page back.
 	 */
 	private boolean isclear = true;
 	/**
 	 * True while a page is loading, so reaching the last item asks for no further page meanwhile.
 	 */
 	private boolean loading = false;
 	/**
 	 * Drop-down popup holding titlelist, focusable and dismissable by an outside touch.
 	 */
 	PopupWindow title_button;
	@Override
	public void undateUI(Message msg) {
		
	}
	@Override
	public void initUI() {
		setContentView(R.layout.activity_yuyue);
		setTitle("预约挂号");
		shared = getSharedPreferences("Select_city", Context.MODE_PRIVATE);
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		pd2 = new AppProgressDialog(this);
		pd2.setMessage("正在加载列表");
		// Because isshow starts true, onPreExecute shows the dialog again for the first load; the
		// first reply dismisses it.
		pd2.show();
        // initData must run before GetBackData, which writes into the label views that initData
        // looks up.
        initData();
        GetBackData();
        loadData();
        
        // Inflated with no parent; only its list is used, as the popup's content.
        View view = LayoutInflater.from(this).inflate(R.layout.item_title_listview, null);
        zixun_serach = getImageView(R.id.zixun_serach_head);
        zixun_serach.setVisibility(View.VISIBLE);
        
        yuyue_sousuo_rela = getRelativeLayout(R.id.yuyue_sousuo_rela);
       
        titlelist = (ListView) view.findViewById(R.id.item_title_listview);
        title_button = new PopupWindow(titlelist,
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        title_button.setFocusable(true);
        title_button.setOutsideTouchable(true);
        title_button.update();
        title_button.setBackgroundDrawable(new BitmapDrawable());
	}
	@Override
	public void regUIEvent() {
		mListView = (PullToRefreshListView) findViewById(R.id.yuyue_listview);
		detailInfoAdapter = new YuYueAdapter(marketsList, getApplicationContext());
		
		mListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		// 设置适配器
		mListView.setAdapter(detailInfoAdapter);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        		// Pull-down reloads page 1 without the dialog and replaces the rows; the notify
        		// here redraws the current rows, and onPostExecute redraws again once the reply
        		// arrives.
        		isshow = false;
        		isclear = true;
        		page = 1;
        		loadData();
        		detailInfoAdapter.notifyDataSetChanged();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	isshow = false;
            	isclear = false;
            	page++;
            	loadData();
            	detailInfoAdapter.notifyDataSetChanged();
            }
        });
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if (loading) {
					return;
				}
				// Example: with page 2 loaded, reaching the end asks for page 3 and appends it; if
				// that adds nothing, onPostExecute puts page back to 2.
				isshow = false;
				isclear = false;
				page ++;
				loadData();
				detailInfoAdapter.notifyDataSetChanged();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the hospital screen with the tapped row's hid as the "hid" extra.
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				startActivity(new Intent(ActivityYuYue.this,ActivityHuiYuan.class).putExtra("hid",map.get("hid")));
			}
		});
		et_search.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the Enter key-down starts a search and is consumed; every other key event
				// returns false and passes on.
				if((KeyEvent.KEYCODE_ENTER==keyCode)){
					if(event.getAction()==KeyEvent.ACTION_DOWN){	
					// A search makes itself the filter, starts again from page 1 and replaces the rows.
					search = et_search.getText().toString().trim();
					if(!search.equals("")&&search!=null){
						Flag = "3";
						page = 1;
						isclear = true;
						loadData();
					}else {Toast.makeText(getApplicationContext(), "请输入你要搜索的内容！", Toast.LENGTH_SHORT).show();}
						return true;
					}
				}
				return false;
			}
		});
		zixun_serach.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the search bar; both branches call toggleSoftInput, which flips the
				// keyboard's current state rather than forcing it shown or hidden.
				if(yuyue_sousuo_rela.getVisibility() == View.GONE){
					yuyue_sousuo_rela.setVisibility(View.VISIBLE);
					et_search.setFocusable(true);
					//弹出键盘
					InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}else {
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					yuyue_sousuo_rela.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Chooses the city and filter in this order: an intent "s_city" (saved to prefs, Flag "2"),
	 * then a located city when none is saved, then the saved city (Flag "2"), else the location
	 * value even if empty or "0". An intent "borough" then overrides Flag with "1". Example:
	 * intent s_city "A" and borough "B" give city "A", Flag "1" and the label "A-B".
	 */
	private void GetBackData() {
		String city = shared.getString("s_city", "");
		select_city = getIntent().getStringExtra("s_city");
		select_borogh = getIntent().getStringExtra("borough");
		if(select_city!=null&&!select_city.equals("")){
			s_city.setText(select_city);
			shared.edit().putString("s_city", select_city).commit();
			this.city = select_city;
			Flag = "2";
		}else if(city.equals("")&&spf_Get("location", "weizhi")!=null&&!spf_Get("location", "weizhi").equals("")
				&&!spf_Get("location", "weizhi").equals("0")){
			// With no saved city, a known location is the screen's city ("0" is spf_Get's default).
			s_city.setText(spf_Get("location", "weizhi"));
			this.city = spf_Get("location", "weizhi");
		}else if(city!=null&&!city.equals("")){
			Flag = "2";
			this.city = city;
		}else {
			this.city = spf_Get("location", "weizhi");
		}
		if(select_borogh!=null&&!select_borogh.equals("")){
			Flag = "1";
			borough = select_borogh;
			yuyue_city_text.setText(this.city+"-"+borough);
		}
	}
	/**
	 * Last search text. Both search handlers assign it before the empty check, so any attempt,
	 * even an empty one, leaves it non-null, and doInBackground then prefers the search branch
	 * over Flag "2" and the default.
	 */
	private String search;
    // 预约搜索
 	public void yysearch(View v) {
 		search = et_search.getText().toString().trim();
 		if(!search.equals("")&&search!=null){
 			Flag = "3";
 			page = 1;
 			isclear = true;
 			loadData();
 		}else {Toast.makeText(getApplicationContext(), "请输入你要搜索的内容！", Toast.LENGTH_SHORT).show();}
 	}
	// 顶部排序按钮
 	private String paixu = "1";
	/**
	 * Flag "0" is set before the menu opens, so later loads send only the picked order, without
	 * borough or search filters.
	 */
	public void paicuClick(View v) {
		pai_xu = getResources().getStringArray(R.array.near_paixu);
		Flag = "0";
		showSortMenu(v, pai_xu);
	}
	// 顶部城市选择
 	public void cityClick(View v) {
 		shared.edit().putString("city", "2").commit();
 		String city = shared.getString("s_city", "");
 		if(city!=null&&!city.equals("")){
 			new CitySelect(ActivityYuYue.this, v, city);
 		}else {
 			// With none saved, the screen's city is the located one, which "全城" stands for; the
			// label may read "city-borough".
			new CitySelect(ActivityYuYue.this, v, "全城");
		}
 	}
 	private void showSortMenu(View v, String[] s) {
		// Opening the menu turns the loading dialog back on for the load that a pick starts.
		isshow = true;
		titlelist.setAdapter(new AdaptertitleItem(this, s));
		if (titlelist != null) {
			title_button.showAsDropDown(v);
		}

		titlelist.setOnItemClickListener(new ListOnItemClick());
	}

	public void initData() {
		yuyue_paixu_text = (TextView) findViewById(R.id.yuyue_paixu_text);
		yuyue_city_text = (TextView) findViewById(R.id.yuyue_city_text);
		et_search = (EditText) findViewById(R.id.yuyue_sousuo);
		// s_city and yuyue_city_text are found by the same id, so both fields write to one label.
		s_city = (TextView) findViewById(R.id.yuyue_city_text);
		select_city = getIntent().getStringExtra("s_city");
		marketsList = new ArrayList<HashMap<String,String>>();
	}
	/**
	 * Handles a pick in the sort popup: closes it, updates the labels according to Flag, and
	 * reloads page 1 so the rows are replaced.
	 */
	class ListOnItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			title_button.dismiss();
			if(Flag.equals("0")){
				// Example: picking the third entry gives paixu "3".
				paixu = (position+1)+"";
				yuyue_paixu_text.setText(pai_xu[position]);
				yuyue_city_text.setText("全城");
				// The last label sends an empty order_by. Example: with four labels, position 3
				// gives "" rather than "4".
				if(position==(pai_xu.length-1)){
					paixu = "";
				}
			}else if(Flag.equals("1")){
				yuyue_city_text.setText(city+"-"+borough);
			}
			// A new order starts again from page 1 and replaces the rows.
			page = 1;
			isclear = true;
			loadData();
		}
	}
	private void loadData() {
		// Each call starts a new task; reaching the last item starts none while one runs.
		loading = true;
		new GetMarketInfo().execute();
	}
	/**
	 * Loads one page: doInBackground builds the URL from the fields and posts it, and
	 * onPostExecute merges the JSON reply into marketsList on the main thread.
	 */
	public class GetMarketInfo extends AsyncTask<String, Object, Object> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			if(isshow){
				pd2.show();
				}
			}
	
			@Override
			protected Object doInBackground(String... params) {
				// Base URL with the current page, the stored lat and lng, and city. Only the Flag
				// "0" branch and the default branch keep it, appending order_by. Example: Flag
				// "0", paixu "2" and page 1 give
				// ...hospital_list?page=1&lat=...&lng=...&city=...&order_by=2.
				String url = StringUtils.URL() 
						+ "new/hospital_list?" + "page="+ page
						+ "&lat="+ spf_Get("location", "lat")
						+ "&lng="+ spf_Get("location", "lng")
						+ "&city="+ city ;
				// Example: Flag "1" with borough "全城" sends no borough parameter. Only GetBackData
				// sets Flag to "1", and it also sets borough, so borough is non-null here.
				if(Flag.equals("0")){
					url +="&order_by="+ paixu;
				}else if(Flag.equals("1")){
					if(borough.equals("全城")){
						url = StringUtils.URL() 
								+ "new/hospital_list?page="+ page
								+ "&lat="+ spf_Get("location", "lat")
								+ "&lng="+ spf_Get("location", "lng")
								+ "&city="+ city 
								+ "&order_by="+ "1";
					}else {
						url = StringUtils.URL() 
								+ "new/hospital_list?page="+ page
								+ "&lat="+ spf_Get("location", "lat")
								+ "&lng="+ spf_Get("location", "lng")
								+ "&city="+ city 
								+ "&borough="+ borough 
								+ "&order_by="+ "1";
					}
				}else if(search!=null){
					// Reached with Flag "2", "3" or empty whenever search is non-null; only the
					// search text is URI-encoded.
					url = StringUtils.URL() 
							+ "new/hospital_list?page="+page
							+ "&lat="+ spf_Get("location", "lat")
							+ "&lng="+ spf_Get("location", "lng")
							+ "&city="+ city 
							+ "&search="+ Uri.encode(search)
							+ "&order_by="+ "1";
				}else if(Flag.equals("2")){
					url = StringUtils.URL() 
							+ "new/hospital_list?page="+page
							+ "&lat="+ spf_Get("location", "lat")
							+ "&lng="+ spf_Get("location", "lng")
							+ "&city="+ city 
							+ "&order_by="+ "1";
				}else{
					// Default case, for an empty Flag with no search made: the base URL ordered by
					// "1".
					url +="&order_by="+ "1";
				}
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				System.out.println("url"+url);
				// The parameter list is empty, so every filter travels in the URL; onPostExecute
				// casts the return value to JSONObject.
				return HttpUtil.doPostJson(url, param);
			}
	
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				loading = false;
				// Row count before this reply, used for the page rollback below. Example: 10 rows
				// shown and page 2 returns nothing, so the size stays 10 and page goes back to 1.
				int shown = marketsList.size();
				if (pd2 != null && pd2.isShowing()) {
					pd2.dismiss();
				}
				
				mListView.onRefreshComplete();
				JSONObject data = (JSONObject) result;
				Log.e("json", String.valueOf(data));
				if (data != null) {
					try {
						if (data.getString("status").equals("1")) {
							JSONArray jData = data.getJSONArray("info");
							// An empty info array keeps the old rows even when isclear asked for
							// replacement, so a filter with no matches still shows the earlier
							// list.
							if(jData.length()>0){
								if (isclear) {
									marketsList.clear();
								}
							}else {
								showToatWithShort("没有数据了！");
							}
	
						for (int i = 0; i < jData.length(); i++) {
							JSONObject jsonObj=jData.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// A missing field throws and stops the loop. Rows added before it stay
							// in the list, and the catch notifies the adapter of them.
							map.put("hid", jsonObj.getString("hid"));
							map.put("hospitalname", jsonObj.getString("hospitalname"));
							map.put("hospitalimage", jsonObj.getString("hospitalimage"));
							map.put("distance", jsonObj.getString("distance"));
							map.put("evaluate", jsonObj.getString("evaluate"));
							map.put("order", jsonObj.getString("order"));
							map.put("borough", jsonObj.getString("borough"));
							map.put("isshow", "1");
							marketsList.add(map);
						}
						// With an empty reply and no rows left, both this toast and the one above
						// are shown.
						if (marketsList.size() > 0) {
							detailInfoAdapter.notifyDataSetChanged();
							} else {
								showToatWithShort("没有数据了！");
							}
						} else {
							showToatWithShort("未查询到您所需要的数据！");
						}
					} catch (JSONException e) {
						detailInfoAdapter.notifyDataSetChanged();
						showToatWithShort("暂无分类数据");
						e.printStackTrace();
					}
				} else {
					showToatWithShort("服务器错误");
				}
				// A further page that added no rows (empty or failed) is asked for again next time.
				if (!isclear && marketsList.size() == shown) {
					page--;
				}
			
			}
		}
}
