/*
 * Shows the details of one hospital, passed in as a HashMap under the "data" extra. initUI reads
 * that map, starts loadData's request and binds the header views. loadData's response fills the
 * doctor grid, the photo pager and its dots, using the adapters built in regUIEvent. The same map
 * supplies the hid for booking, offers, introduction, comments and favourites, and the coordinates
 * for the route screen. Photo rotation runs on a scheduled executor thread that posts to a
 * Handler, so pages switch on the main thread; onStop and onRestart stop and restart it.
 */
package com.ixvonix.yayibao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.DocListAdapter;
import com.ixvonix.yayibao.activity.adapter.ShouyeNearAdapter;
import com.ixvonix.yayibao.activity.share.CustomShareBoard;
import com.ixvonix.yayibao.baiduroute.RouteDemo;
import com.ixvonix.yayibao.util.SetStartMethod;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.ImageUtil;
import com.valdalio.test.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的医院的具体内容
 */
public class ActivityHospitalDel extends BaseActivity implements View.OnClickListener {
	TextView jieshao_distance;
	TextView near_yiyuan_star;
	TextView jieshao_hospital_name;
	private GridView gridView;
	private Context context = this;
	/**
	 * Hospital fields from the launching intent; initUI replaces this empty map, and the share
	 * button later adds keys to it.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	private DocListAdapter adapter;
	/**
	 * Doctor rows with keys sign, did, image and nickname; the same list is given to
	 * DocListAdapter, so appending rows and calling notifyDataSetChanged refreshes the grid.
	 */
	private ArrayList<HashMap<String, String>> ListData;
	private ArrayList<HashMap<String, String>> ListDataImage;
	private ViewPager hospital_img;
	/**
	 * Pages of the photo pager; ShouyeNearAdapter holds this same list, so pages added in loadData
	 * appear once the adapter is notified.
	 */
	private List<View> images = new ArrayList<View>();
	private ShouyeNearAdapter nearAdapter;
	private ScrollView scrollView;
	private String introduction;
	/**
	 * Index of the shown photo: the page listener sets it on swipes, ViewPagerTask advances it on
	 * the executor thread, and mHandlers applies it.
	 */
	private int currentItem;
	private LinearLayout linearlayout_cateinfo_dot;
	private ImageView view_dot = null;
	/**
	 * One dot per entry in images, in the same order, so a page index is also a dot index.
	 */
	private List<ImageView> views_dot = new ArrayList<ImageView>();
	private Dialog dialog;
	private Button show_ok;
	private TextView show_text;
	private TextView jieshao_people_num;
	private RelativeLayout jieshao_rela;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_jieshao);
		setTitle("医院详情");
		ListData = new ArrayList<HashMap<String, String>>();
		ListDataImage = new ArrayList<HashMap<String, String>>();
		// The cast needs the extra to have been stored as a HashMap of strings; loadData runs next
		// and reads hid from it.
		map = (HashMap<String, String>) this.getIntent().getSerializableExtra(
				"data");
		// loadData only starts the asynchronous request, so the views are bound below before its
		// callback uses them.
		loadData();
		IntiView();
	}

	private void IntiView() {
		jieshao_hospital_name = (TextView) findViewById(R.id.jieshao_hospital_name);
		// 当前位置到附近医院的距离
		jieshao_distance = (TextView) findViewById(R.id.jieshao_distance);
		near_yiyuan_star = (TextView) findViewById(R.id.near_yiyuan_star);
		jieshao_people_num = (TextView) findViewById(R.id.jieshao_people_num);
		hospital_img = (ViewPager) findViewById(R.id.jieshao_hospital_img);
		// Shows "name  (district)"; a missing key appears as the text "null" through string
		// concatenation.
		jieshao_hospital_name.setText(map.get("hospitalname") + "  (" + map.get("borough") + ")");
		jieshao_distance.setText(map.get("distance"));
		// 预约人数
		jieshao_people_num.setText(map.get("order"));
		SetStartMethod.setmethod(near_yiyuan_star, map.get("evaluate"));
		scrollView = (ScrollView) this.findViewById(R.id.hospital_scrollView);
		aq.id(R.id.hospital_address).text(map.get("addr"));
		aq.id(R.id.hospital_time).text(map.get("worktime"));
		aq.id(R.id.hospital_pingjia_num).text(map.get("order")
				+ "条评价");
		aq.id(R.id.hospital_jianjie)
				.text("\t\t" + map.get("introduction"));
		linearlayout_cateinfo_dot = (LinearLayout) findViewById(R.id.mNumLayout);
		jieshao_rela = getRelativeLayout(R.id.jieshao_rela);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The cast needs jieshao_rela to sit inside a LinearLayout, or a ClassCastException is
		// thrown.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) jieshao_rela.getLayoutParams();
		
		// Gives the photo area a 4:3 shape: a 1080 px wide screen gives 1080*3/4 = 810 px, the
		// size loadData requests images at.
		linearParams.height =width*3/4;
		jieshao_rela.setLayoutParams(linearParams);
	}

	@Override
	public void regUIEvent() {
		gridView = (GridView) findViewById(R.id.doc_griview);
		adapter = new DocListAdapter(context, ListData);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 跳转到医生详情
				HashMap<String, String> map = ListData.get(position);
				startActivity(new Intent(getApplicationContext(),
						ActivityDocInfo.class).putExtra("did", map.get("did")));
			}
		});
		gridView.setFocusable(false);
		nearAdapter = new ShouyeNearAdapter(context, images);
		hospital_img.setAdapter(nearAdapter);
		hospital_img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// While the finger is down or moving, the ScrollView is kept from taking the touch
				// so horizontal swipes reach the pager; on ACTION_UP it may intercept again.
				// Returning false lets the pager handle the event itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		scrollView.scrollTo(0, 0);
		hospital_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Storing the swiped-to page makes the automatic rotation continue from there
				// instead of jumping back.
				currentItem = position;
				// 改变圆点图片
				for (int i = 0; i < views_dot.size(); i++) {
					if (i == position) {
						views_dot.get(position).setImageResource(
								R.drawable.select);
					} else {
						views_dot.get(i).setImageResource(R.drawable.moren);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 预约
	public void yuyue(View v) {
		startActivity(new Intent(this, ActivityHuiYuan.class).putExtra("hid",
				map.get("hid")));
	}

	// 路线
	public void zhilu(View v) {
		// Opens the route only when the hospital has a latitude; the start point comes from the
		// saved location preferences.
		if (map.get("lat") != null && !map.get("lat").equals("")) {
			HashMap<String, String> mapdata = new HashMap<String, String>();
			mapdata.put("local_city", spf_Get("location", "weizhi"));
			mapdata.put("start_lat", spf_Get("location", "lat"));
			mapdata.put("start_lng", spf_Get("location", "lng"));
			mapdata.put("end_lat", map.get("lat"));
			mapdata.put("end_lng", map.get("lng"));
			mapdata.put("hospitalname", map.get("hospitalname"));
			startActivity(new Intent(context, RouteDemo.class).putExtra("point",
					mapdata));
		}
	}

	// 优惠
	public void youhui(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityYouHui.class)
				.putExtra("hid", map.get("hid")));
	}

	// 收藏,简介等按钮的监听方法
	public void jieshaoclick(View v) {
		switch (v.getId()) {
		case R.id.jieshao_collect:
			// 收藏
			commit();
			break;
		case R.id.jieshao_fenxiang:
			// Flag and the introduction from loadData are added to the shared map for the share
			// board; introduction stays null until the request succeeds.
			map.put("Flag", "1");
			map.put("introduction", introduction);
			CustomShareBoard shareBoard = new CustomShareBoard(this, map);
			shareBoard.showAtLocation(this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.jieshao_jianjie:
			// 简介
			startActivity(new Intent(context, ActivityJianJie.class)
					.putExtra("hid", map.get("hid")));
			break;
		case R.id.jieshao_time:
			// Opening hours and address are shown in the same message dialog through showMsg.
			showMsg(map.get("worktime"));
			break;
		case R.id.jieshao_traffic:
			showMsg(map.get("addr"));
			break;
		case R.id.jieshao_pingjia:
			// 评论
			startActivity(new Intent(context, PingLun.class).putExtra("hid",
					map.get("hid")));
			break;
		}
	}

	/**
	 * Each call builds a new dialog; it is not cancelable, so only show_ok, routed to onClick,
	 * closes it.
	 */
	private void showMsg(String text) {
		dialog = new Dialog(this, R.style.style_dialog_Translucent_NoTitle);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.show_msg, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		show_ok = (Button) view.findViewById(R.id.show_ok);
		show_ok.setOnClickListener(this);
		show_text = (TextView) view.findViewById(R.id.show_text);
		show_text.setText(text);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Sets the dialog window's width in its attributes to the full display width.
		lp.width = display.getWidth();
		dialog.setCancelable(false);
		dialog.show();
	}

	// 判断是否已经安装该应用，微信是“com.tencent.mm”
	private boolean isInstallByread(String packageName) {
		// Checks whether the package's data directory exists under /data/data.
		return new File("/data/data/" + packageName).exists();
	}

	/* -----------接口--------------- */
	/* 收藏当前医院 */
	public void commit() {
		showProgressDialog("正在收藏，请稍后。。。", true);
		// The request sends the session id as uid, type=2 and the hospital hid as cid.
		String url = StringUtils.urlString1() + "login/add_collect?uid="
				+ getUsershare("session_id") + "&type=2"
				+ "&cid=" + map.get("hid");
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					dimissProgressDialog();
					if (json != null) {
						String type = json.getString("status");
						// Both branches show the server's info text; only a null response gets the
						// local failure message.
						if (type.equals("1")) {
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"连接服务器失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				pd.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_ok:
			if (dialog.isShowing() && dialog != null) {
				dialog.dismiss();
			}
			break;
		}
	}

	/* 从网络上获取数据 */
	public void loadData() {
		showProgressDialog("正在获取详细信息，请稍后。。。", true);
		// Requests hospital details by the hid from the intent map.
		String url = StringUtils.urlString1() + "new/tooth_id?hid="
				+ map.get("hid");
		System.out.println(url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dimissProgressDialog();
				if (object != null) {
					System.out.println("hinfo" + object);
					try {
						String type = object.getString("status");
						if (type.equals("1")) {
							JSONObject jsonObject = object.getJSONObject("info");
							// optString gives "" when jiuz is missing, so the count is cleared
							// instead of throwing.
							jieshao_people_num.setText(jsonObject.optString("jiuz"));
							if (!jsonObject.equals("") && jsonObject != null) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								// getString and getJSONArray throw when a key is missing; the
								// catch then skips the rest, so neither the grid refresh nor the
								// rotation starts.
								introduction = jsonObject.getString("introduction");
								JSONArray array = jsonObject
										.getJSONArray("doctor");
								for (int i = 0; i < array.length(); i++) {
									hashMap = new HashMap<String, String>();
									JSONObject object2 = array.getJSONObject(i);
									hashMap.put("sign", object2.getString("sign"));
									// The doctor's uid is stored under did, the key the grid click
									// sends to ActivityDocInfo.
									hashMap.put("did", object2.getString("uid"));
									hashMap.put("image", object2.getString("image"));
									hashMap.put("nickname", object2.getString("nickname"));
									ListData.add(hashMap);
								}
								JSONArray arrayimage = jsonObject.getJSONArray("hospitalimage");
								System.out.println(jsonObject.toString());
								for (int i = 0; i < arrayimage.length(); i++) {
									JSONObject jsonObject2 = arrayimage.getJSONObject(i);
									String object2 = jsonObject2.getString("image");
									System.out.println("object2"+object2);
									ImageView pic = new ImageView(ActivityHospitalDel.this);
									pic.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT));
									pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
									pic.setFocusable(false);
									// Entries with an empty image URL get no page, so images can
									// hold fewer items than hospitalimage.
									if (!object2.equals("")) {
										// Loads at 1080x810, the 4:3 shape of the photo area set
										// in IntiView, with the loading drawable as placeholder
										// and error image.
										ImageUtil.loadImageByURL(object2, pic,R.drawable.loading, R.drawable.loading, 1080, 810, context);
										images.add(pic);
										nearAdapter.notifyDataSetChanged();
									}
								}
								// Builds one 25x25 px dot with 10 px left padding for each page;
								// dot 0 starts selected to match the first page.
								if (images.size() > 0) {
									for (int i = 0; i < images.size(); i++) {
										view_dot = new ImageView(ActivityHospitalDel.this);
										view_dot.setPadding(10, 0, 0, 0);
										view_dot.setLayoutParams(new ViewGroup.LayoutParams(25,25));
										if (i == 0) {
											view_dot.setImageResource(R.drawable.select);
										} else {
											view_dot.setImageResource(R.drawable.moren);
										}
										views_dot.add(view_dot);
										linearlayout_cateinfo_dot.addView(view_dot);
									}
								}
								// Rotation starts only after the images have been added. The first
								// switch comes after 1 second, then one every 5 seconds. onStop
								// shuts the executor down and onRestart starts a new one.
								scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
								// The task runs on the executor's own thread, so it only changes
								// the index and leaves the view change to mHandlers.
								scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1,
										5, TimeUnit.SECONDS);
								// The grid is only notified when at least one doctor row was
								// added.
								if (ListData.size() > 0) {
									adapter.notifyDataSetChanged();
								}
							}
							else
							{
								showToatWithShort("暂无医生列表");
							}
						} else {
							Toast.makeText(getApplicationContext(),
									object.getString("info"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null object means no JSON was received, for example after a network
					// failure.
					showToatWithShort("未查询到您所需的数据");
				}
			}
		});
	}

	@Override
	protected void onStop() {
		// shutdown lets a running task finish but schedules no further runs, so rotation stops
		// while the screen is hidden.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The rotation onStop shut down starts again when the screen comes back.
		if (scheduledExecutorService != null) {
			// A shut-down executor cannot be reused, so a new one is created; the null check means
			// this only happens if loadData had started rotation.
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);
		}
	}

	/**
	 * 轮播图片切换任务
	 */
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps past the last page: with 3 images, index 2 becomes (2+1)%3 = 0.
			currentItem = (currentItem + 1) % images.size();
			// An empty message is enough; the handler reads currentItem itself.
			mHandlers.obtainMessage().sendToTarget();
		}
	}

	/**
	 * 接收子线程的消息
	 */
	private Handler mHandlers = new Handler() {
		// The Handler is created with the activity, on the main thread, so setCurrentItem runs
		// where view changes are allowed.
		public void handleMessage(android.os.Message msg) {
			hospital_img.setCurrentItem(currentItem); // 切换当前显示的图片
		};
	};
	/**
	 * Rotation executor; null until loadData starts it, and replaced on each onRestart after that.
	 */
	private ScheduledExecutorService scheduledExecutorService;
}
