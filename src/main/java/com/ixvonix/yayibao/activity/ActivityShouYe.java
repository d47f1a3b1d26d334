package com.ixvonix.yayibao.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.interfacepage.OnButtonCallback;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.easemob.applib.utils.Banben;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.activity.ChatActivity;
import com.valdalio.test.utils.ImageUtil;
import com.valdalio.test.utils.StringUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import gdsww.service.map.MainService;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityShouYe extends BaseActivity implements View.OnClickListener{
	
	private Context context = this;
	private SlidingMenu menu ; // 滑动菜单
	private ScheduledExecutorService scheduledExecutorService;
	private ViewPager viewPager;
	private List<ImageView> views_dot = new ArrayList<ImageView>();// 装点的集合
	private List<View> images = new ArrayList<View>();
	private TextView shouye_viewpager_text;
	private MyAdapter mAdapter;
	private LinearLayout linearlayout_cateinfo_dot;
	private ImageView view_dot = null;
	private int Flag = 0;
	private RelativeLayout shouye_rela;
	private int currentItem;
	private SharedPreferences share;
	private SharedPreferences shared;
	private SharedPreferences shared2;
	private ServiceConnection conn;
	private ArrayList<HashMap<String, String>> picIdList;// 获取image
	private HashMap<String, String> pic_map;

	private ArrayList<HashMap<String, String>> marketsList = new ArrayList<HashMap<String, String>>();
	private TextView user_name;
	private ImageView image;
	private boolean isShow = true;

	private Banben mUpdateManager;
	
	@Override
	public void undateUI(Message msg){
		
	}
	@Override  
	public void initUI() {
		setContentView(R.layout.activity_shouye);
		if (isShow) {
			showProgressDialog("软件初始化。。。", true);
		}
		
		startService(new Intent(context, MainService.class));
		version();
		
		
		shouye_viewpager_text = getTextView(R.id.shouye_viewpager_text);
		share = getSharedPreferences("UserInfo", MODE_PRIVATE); // 个人信息
		// 配置slidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);// 设置从左边划出—左菜单模式
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置阴影宽度
		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		// 设置阴影漂浮图
		menu.setShadowDrawable(R.drawable.shadow_left);
		// 设置菜单的宽度
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		menu.setFadeDegree(0.35f);
		// 作用于activity
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 设置menu的布局视图
		menu.setMenu(R.layout.activity_about_yayibao);


		picIdList = new ArrayList<HashMap<String, String>>();
		linearlayout_cateinfo_dot = (LinearLayout) findViewById(R.id.mNumLayout);
		loadIndexImage();
		viewPager = (ViewPager) findViewById(R.id.image_shouye);
		menu.addIgnoredView(viewPager);
		shouye_rela = getRelativeLayout(R.id.shouye_rela);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
	
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) shouye_rela
				.getLayoutParams();
		linearParams.height = width / 2;
		shouye_rela.setLayoutParams(linearParams);

		mAdapter = new MyAdapter(this, images, picIdList,new OnButtonCallback() {
			@Override
			public void onClick(String url) {
				HashMap<String, String> web_map = new HashMap<String, String>();
				web_map.put("title", shouye_viewpager_text.getText().toString()
						.trim());
				web_map.put("url", "http://" + url);
				startActivity(new Intent(context, ActivityWebView.class)
						.putExtra("data", web_map));
			}
		});
		viewPager.setAdapter(mAdapter);

		conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

			}
		};

		setOnclick();
		setRightMenu();
		if (share.getString("uid", "") != null && !share.getString("uid", "").equals("")) {
			inithuanxin();
		}
	}

	// 我的资料
	public void wdzl(View v) {
		if (share.getString("uid", "") != null && !share.getString("uid", "").equals("")) {
			Intent intent = new Intent(context,
					ActivityMyInfo.class);
			this.startActivity(intent);
		} else {
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(context,
					ActivityPhoneLogin.class);
			this.startActivity(intent);
		}

	}

	// 我的成就
	public void wdcj(View v) {
		if (share.getString("uid", "") != null && !share.getString("uid", "").equals("")) {
			startActivity(new Intent(context,ActivityAchieve.class));
		} else {
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context,ActivityPhoneLogin.class);
			this.startActivity(intent);
		}

	}

	// 我的问答
	public void wdww(View v) {
		if (share.getString("uid", "") != null && !share.getString("uid", "").equals("")) {
			startActivity(new Intent(context,ActivityWodehuida.class));
		} else {
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, ActivityPhoneLogin.class);
			this.startActivity(intent);
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
		}
	}

	// 我的收藏
	public void wdsc(View v) {
		if (share.getString("uid", "") != null && !share.getString("uid", "").equals("")) {
			startActivity(new Intent(context,ActivityMyCollect.class));
		} else {
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context,ActivityPhoneLogin.class);
			this.startActivity(intent);
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
		}

	}
	
	// 我的预约
	public void wdyy(View v) {
		if (share.getString("uid", "") != null && !share.getString("uid", "").equals("")) {
			startActivity(new Intent(context,ActivityMyYuyue.class));
		} else {
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context,ActivityPhoneLogin.class);
			this.startActivity(intent);
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
		}
	}

    // 我的消息
    public void wdxx(View v) {
        if (share.getString("uid", "") != null && !share.getString("uid", "").equals("")) {
            startActivity(new Intent(context,ActivityMessage.class));
        } else {
            Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context,ActivityPhoneLogin.class);
            this.startActivity(intent);
            Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
        }
    }

	// 右菜单栏
	private void setRightMenu() {

		user_name = (TextView) findViewById(R.id.user_name);
		image = (ImageView) findViewById(R.id.image);

		if (share.getString("nickname", "") != null && !share.getString("uid", "").equals("")) {
			user_name.setText(share.getString("nickname", ""));
			shared2 = getSharedPreferences("UserImage", MODE_PRIVATE);
			if (shared2.getString("path_ico", "") != null && !shared2.getString("path_ico", "").equals("")) {
				String path = shared2.getString("path_ico", "");
				System.out.println("path"+path);
				try (FileInputStream fis = new FileInputStream(path)) {
                    image.setImageBitmap(BitmapFactory.decodeStream(fis));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
                shared = getSharedPreferences("UserInfo", MODE_PRIVATE); // 个人信息
                ImageUtil.loadImageByURL(shared.getString("image", ""), image,
                        R.drawable.loading, R.drawable.logo_yayi, 320, 200, context);
			}
		} else {
			user_name.setText("马上登录");
			user_name.setOnClickListener(this);
			image.setOnClickListener(this);
		}

	}

	@Override
	public void regUIEvent() {
	}

	private void setOnclick() {

		RelativeLayout zijian = (RelativeLayout) findViewById(R.id.shouye_zijian);
		zijian.setOnClickListener(this);
		RelativeLayout fujin = (RelativeLayout) findViewById(R.id.shouye_fujin);
		fujin.setOnClickListener(this);
		RelativeLayout zixun = (RelativeLayout) findViewById(R.id.shouye_zixun);
		zixun.setOnClickListener(this);
		RelativeLayout zhuli = (RelativeLayout) findViewById(R.id.shouye_zhuli);
		zhuli.setOnClickListener(this);
		RelativeLayout yuyue = (RelativeLayout) findViewById(R.id.shouye_yuyue);
		yuyue.setOnClickListener(this);
		RelativeLayout kepu = (RelativeLayout) findViewById(R.id.shouye_kepu);
		kepu.setOnClickListener(this);
		RelativeLayout sousuo = (RelativeLayout) findViewById(R.id.shouye_sousuo);
		sousuo.setOnClickListener(this);

		TextView set = (TextView) findViewById(R.id.shouye_set);
		set.setOnClickListener(this);

		aq.id(R.id.shouye_login).clicked(this);

		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				currentItem = position;
				for (int i = 0; i < views_dot.size(); i++) {
					if (i == position) {
						views_dot.get(position).setImageResource(
								R.drawable.select);
						shouye_viewpager_text.setText(picIdList.get(position)
								.get("name"));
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

	private Handler mHandlers = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			currentItem = (currentItem + 1) % (images.size());
			viewPager.setCurrentItem(currentItem);
		};
	};

	// 用handler定时轮播
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			mHandlers.obtainMessage().sendToTarget(); // 通过Handler切换图片
		}
	}

	@Override
	public void onClick(View v) {
		System.out.println(v.getId());
		switch (v.getId()) {
		case R.id.image:
			startActivity(new Intent(context, ActivityPhoneLogin.class));
			this.finish();
			break;

		case R.id.user_name:
			startActivity(new Intent(context, ActivityPhoneLogin.class));
			this.finish();
			break;

		case R.id.shouye_set:
			menu.showMenu();
			break;

		case R.id.shouye_zijian:
			showToatWithShort("此功能尚未开通，敬请期待！");
			break;

		case R.id.shouye_zixun:
			startActivity(new Intent(context, ActivityZiXunGroup.class));
			break;

		case R.id.shouye_yuyue:
			startActivity(new Intent(context, ActivityYuYue.class));

			break;

		case R.id.shouye_zhuli:
			startActivity(new Intent(context, ActivityPerfectPlan2.class));
			break;

		case R.id.shouye_fujin:
			startActivity(new Intent(context, ActivityNearTooth.class));
			break;

		case R.id.shouye_kepu:
			startActivity(new Intent(context, ActivityKePu.class));
			break;

		case R.id.shouye_sousuo:
			startActivity(new Intent(context, ActivityZiXun.class));
			break;

		default:
			break;
		}
	}

	public void aboutclick(View v) {
		switch (v.getId()) {
		case R.id.about_tixing:
			startActivity(new Intent(context, ActivityTiXing.class));
			break;

		case R.id.about_more:
			startActivity(new Intent(context, ActivitySet.class));
			break;

		default:
			break;
		}
	}

	// 获取轮播图片
	public void loadIndexImage() {
		aq = new AQuery(this);
		String url = StringUtils.urlStringImg() + "?type=1";
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dimissProgressDialog();
                isShow = false;
				try {
					if (object != null) {
						showImage(object.getJSONArray("info"));
						System.out.println("info"  + object.getJSONArray("info"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	public void showImage(JSONArray array) {
		ImageView pic;
		if (array != null) {
			try {
				for (int i = 0; array.length() > i; i++) {
					JSONObject obj = array.getJSONObject(i);
					pic_map = new HashMap<String, String>();
					pic_map.put("id", obj.optString("image"));
					pic_map.put("url", obj.optString("url"));
					pic_map.put("name", obj.optString("name"));
					picIdList.add(pic_map);

					pic = new ImageView(this);
					pic.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
					pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageUtil.loadImageByURL(obj.optString("image"), pic,
							R.drawable.loading, R.drawable.logo_yayi, 1080,
							540, context);
					images.add(pic);

				}
				if (images.size() > 0) {
					for (int i = 0; i < images.size(); i++) {
						view_dot = new ImageView(this);
						view_dot.setPadding(10, 0, 0, 0);
						view_dot.setLayoutParams(new ViewGroup.LayoutParams(25, 25));
						if (i == 0) {
							shouye_viewpager_text.setText(picIdList.get(i).get("name"));
							view_dot.setImageResource(R.drawable.select);
						} else {
							view_dot.setImageResource(R.drawable.moren);
						}
						views_dot.add(view_dot);
						linearlayout_cateinfo_dot.addView(view_dot);
					}
					mAdapter.notifyDataSetChanged();
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					// 一秒后 每五秒钟切换一张
					scheduledExecutorService.scheduleAtFixedRate(
							new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class MyAdapter extends PagerAdapter {

		private List<View> mListViews;
		private ArrayList<HashMap<String, String>> Alist;
		private Context context;
		private OnButtonCallback callback;

		public MyAdapter(Context c, List<View> mListViews,
				ArrayList<HashMap<String, String>> list, OnButtonCallback callback) {
			this.context = c;
			this.Alist = list;
			this.mListViews = mListViews;
			this.callback = callback;
		}

		@Override
		public int getCount() {

			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View view = mListViews.get(position);
			container.addView(view);
			view.setTag(Alist.get(position).get("url"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (view.getTag().toString() != null
							&& !view.getTag().toString().equals("")) {
						callback.onClick(view.getTag().toString());
					}
				}
			});
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	// 设置 设置
	public void setting(View v) {
		startActivityForResult(new Intent(getApplicationContext(),
				ActivityTiXing.class), 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && requestCode == 300) {
			finish();
		}
	}



	@Override
	protected void onStart() {

		startService(new Intent(context, MainService.class));
		super.onStart();
	}

	private long oldTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {// 判断是否为按下的后退键
			long newTime = System.currentTimeMillis();
			if (newTime - oldTime < 2000) {
				moveTaskToBack(true);// 将当前的task推入后台
			} else {
				Toast.makeText(getApplicationContext(), "再按一次返回桌面",
						Toast.LENGTH_SHORT).show();
				oldTime = newTime;
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	

	// 接收消息
	private NewMessageBroadcastReceiver msgReceiver;

	public void inithuanxin() {
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * 消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// 正在与对方聊天时交给聊天页面处理
			if (ChatActivity.activityInstance != null) {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message.getTo().equals(
							ChatActivity.activityInstance.getToChatUsername()))
						return;
				} else {
					if (from.equals(ChatActivity.activityInstance
							.getToChatUsername()))
						return;
				}
			}

			// 终止广播，否则在ChatActivity中会收到这个广播
			abortBroadcast();

			updateUnreadLabel();
			if (ActivityMessage.instance != null) {
				ActivityMessage.instance.update();
			}
		}
	}

	/**
	 * update unread message count
	 */
	public void updateUnreadLabel() {
		// 获取未读消息数
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		if (share.getString("uid", "") != null && !share.getString("nickname", "").equals("")) {
			if (count > 0) {
				aq.id(R.id.msg_red).visibility(View.VISIBLE);
				aq.id(R.id.shuoye_msgnum).visibility(View.VISIBLE);
				aq.id(R.id.shuoye_msgnum).text(String.valueOf(count));
			} else {
				aq.id(R.id.msg_red).visibility(View.INVISIBLE);
				aq.id(R.id.shuoye_msgnum).visibility(View.INVISIBLE);
			}
		}
	}


	@Override
	protected void onDestroy() {
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		stopService(new Intent(context, MainService.class));
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		startService(new Intent(context, MainService.class));
		if (share.getString("uid", "") != null && !share.getString("uid", "").equals("")) {
			updateUnreadLabel();
		}
		super.onResume();
	}

	/***
	 * 获取软件版本
	 */
	public void version() {

        Map<String, String> params = new HashMap<String, String>();
        showProgressDialog("", true);
        String code = getVersion(this) + "";
        params.put("code",code);
        params.put("tuisong", "1");
        params.put("type", "0");

		aq.ajax(StringUtils.ShareURLBB() + "index/banben", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						try {
							dimissProgressDialog();
							if (status.getCode() == 200) {

								Log.e("index&v=version", json.toString());
								if (json.optString("status").equals("1")) {

									String version = json.getJSONObject("info").optString("number");
									String message = json.getJSONObject("info").optString("message");
									String android_path = json.getJSONObject("info").optString("url");
									String type = json.getJSONObject("info").optString("tuisong");

									mUpdateManager = new Banben(ActivityShouYe.this);
									mUpdateManager.checkUpdateInfo(android_path,message,version,type);
								}
							} else {
								showToatWithShort("服务器无响应");
								dimissProgressDialog();
							}


						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}
	
}
