/*
 * Shows a paged, searchable list of consultation questions inside a pull-to-refresh scroll view.
 * GetData builds a search URL from page and searchText and fetches it. Its callback parses each
 * item into a map of strings and either replaces or extends wentiList, which the adapter displays
 * directly. Pulling down, pressing Enter in the search box and the initial load all request page
 * 1. Pulling up, or an idle scroll that reaches the last row, requests the next page. Tapping a
 * row opens its detail screen by id, and the search icon toggles the search bar and the soft
 * keyboard.
 */
package com.ixvonix.yayibao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.XiangGuanAdapter;
import com.ixvonix.yayibao.activity.interfacepage.OnButtonCallback;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.ixvonix.yayibao.activity.view.ListViewForScrollView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名医咨询界面
 * */
public class ActivityZiXun extends BaseActivity {
	private Context context = this;
	/**
	 * ScrollView 中的 listview
	 * */
	private ListViewForScrollView mListView;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private ArrayList<HashMap<String, String>> wentiList;
	private ArrayList<String> wentiId;
	private ArrayList<HashMap<String, String>> arrayMap;

	private XiangGuanAdapter ziXunAdapter;
	/**
	 * The 1-based page number that GetData sends. It is also used to decide whether a response
	 * replaces the list.
	 */
	private int page = 1;
	/**
	 * http请求之前需判断是否进行清空
	 */
	private boolean isClear = false;
	/**
	 * 输入字段
	 */
	private String searchText = "";
	/**
	 * 搜索输入框
	 */
	private EditText editText;
	/**
	 * 搜索的控件
	 */
	private ImageView zixun_serach;
	
	/**
	 * 搜索布局
	 * */
	private RelativeLayout search_rela;
	/**判断是否展示dialog*/
	private boolean isshow = false;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_zixun);
		setTitle("名医咨询");
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		pd.show();
		wentiList = new ArrayList<HashMap<String, String>>();
		wentiId = new ArrayList<String>();
		arrayMap = new ArrayList<HashMap<String, String>>();
		findview();
		GetData();
	}

	@Override
	public void undateUI(Message msg) {
			
	}

	private void findview() {
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.zixun_scroll);
		mListView = (ListViewForScrollView) findViewById(R.id.zixun_listview);
		zixun_serach= getImageView(R.id.zixun_serach_head);
		//查询可见
		zixun_serach.setVisibility(View.VISIBLE);
		search_rela=getRelativeLayout(R.id.search_rela);
		
	}

	@Override
	public void regUIEvent() {

		editText = (EditText) findViewById(R.id.zixun_wenti_edit);

		// The adapter is bound to wentiList itself, so the clearing and appending in GetData
		// followed by notifyDataSetChanged is enough to redraw. Its button callback only shows a
		// progress dialog.
		ziXunAdapter = new XiangGuanAdapter(this, wentiList,
				new OnButtonCallback() {

					@Override
					public void onClick(String id) {
						showProgressDialog("", true);

					}
				});
		System.out.println("wentiList.size" + wentiList.size());

		// BOTH enables the pull-down refresh and the pull-up load-more gestures.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView.setAdapter(ziXunAdapter);

		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						// GetData recomputes isClear from page, so resetting page to 1 here is
						// what makes the next response replace the list.
						isClear = true;
						isshow = false;
						page = 1;
						GetData();
						ziXunAdapter.notifyDataSetChanged();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						isshow = false;
						isClear = false;
						page += 1;
						GetData();
						ziXunAdapter.notifyDataSetChanged();

					}
				});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是不是最后一个item
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 加载数据
					isshow = true;
					isClear = false;
					page += 1;
					GetData();
					ziXunAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes wentiList directly, the same list the adapter shows.
				HashMap<String, String> data = wentiList.get(position);
				startActivity(getIntent(ActivityYinwenjiadaDetail.class)
						.putExtra("id", data.get("id")));

			}
		});

		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// On Enter key down, the trimmed text becomes the search term and results restart
				// at page 1. Returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					searchText = editText.getText().toString().trim();
					page = 1;
					isshow=true;
					GetData();
					return true;
				}
				return false;
			}

		});
		zixun_serach.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each branch toggles the soft keyboard, so opening the bar shows it and closing
				// the bar hides it.
				if(search_rela.getVisibility()==View.GONE){
					search_rela.setVisibility(View.VISIBLE);
					editText.setFocusable(true);
					InputMethodManager imm=(InputMethodManager)getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				}else{
					InputMethodManager imm=(InputMethodManager)getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					
					search_rela.setVisibility(View.GONE);
				}
			
			}
		});
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.zixun_woyaoww:

			// Without a stored uid the user is sent to phone login instead of the user's own
			// questions screen.
			if (getUsershare("uid") == null
					|| getUsershare("uid").equals("")) {
				Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, ActivityPhoneLogin.class);
				startActivity(intent);

			} else {
				startActivity(new Intent(context, ActivityMyWenWen.class));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 请求数据
	 */
	private void GetData() {

		if (isshow) {
			showProgressDialog("", true);
		}
		Map<String, String> params = new HashMap<String, String>();
		// 第一页替换列表，后面的页接在后面（搜索时也一样）
		isClear = page == 1;

		String url;

		// An empty search term lists questions without a name filter.
		if (searchText.equals("")) {
			url = StringUtils.urlString1() + "question/question_search?"
					+ "&page=" + page;
		} else {
			// 搜索词需编码后再拼接到URL中
			String name = searchText;
			try {
				name = URLEncoder.encode(searchText, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = StringUtils.urlString1() + "question/question_search?name="
					+ name + "&page=" + page;

			// When a uid is stored, the session id is appended as the uid parameter.
			if (getUsershare("uid") != null && !getUsershare("uid").equals("")) {
				url += "&uid=" + getUsershare("session_id") + "&page=" + page;
			}

		}
		System.out.println("url" + url);
		aq.ajax(url, params, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						if (json != null) {
							try {

								// The refresh indicator and dialogs are ended before parsing, so
								// they close even if parsing later throws.
								pullToRefreshScrollView.onRefreshComplete();
								dimissProgressDialog();

								if (isClear) {

									wentiList.clear();

								}
								pd.dismiss();

								System.out
										.println("status" + json.getString("status"));

								if (json.getString("status").equals("1")) {

									// Each item needs all ten string fields. A missing key throws
									// and is caught below, which keeps the items added before it.
									JSONArray userInfo = json.getJSONArray("info");
									System.out.println("userInfo" + userInfo);
									for (int i = 0; i < userInfo.length(); i++) {

										JSONObject jsonObject = userInfo
												.getJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("id", jsonObject.getString("id"));
										map.put("uid", jsonObject.getString("uid"));
										map.put("nickname",
												jsonObject.getString("nickname"));
										map.put("a_content",
												jsonObject.getString("a_content"));
										map.put("image", jsonObject.getString("image"));
										map.put("type", jsonObject.getString("type"));
										map.put("aid", jsonObject.getString("aid"));
										map.put("content",
												jsonObject.getString("content"));
										map.put("time", jsonObject.getString("time"));
										map.put("zan", jsonObject.getString("zan"));
										wentiList.add(map);

									}

									// The toast shows only when the list is empty after this
									// response; an empty extra page on a non-empty list shows
									// nothing. The list is shown as it now is either way.
									ziXunAdapter.notifyDataSetChanged();
									if (wentiList.size() > 0) {
										System.out
												.println("wentiList.size"
														+ wentiList.size());
									} else {
										showToatWithShort("未查询到你所需要的数据！");

									}

								} else {

									// A status other than "1" shows the server's info text as a
									// toast, and the list stays as it was or emptied if this was
									// page 1.
									Toast.makeText(getApplicationContext(),
											json.getString("info"),
											Toast.LENGTH_SHORT).show();

								}

							} catch (Exception e) {
								e.printStackTrace();

							}
						} else {
							// a failed request: the indicator and dialogs still end
							pullToRefreshScrollView.onRefreshComplete();
							dimissProgressDialog();
						}

					}

				});
	}

}
