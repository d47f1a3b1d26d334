/*
 * Shows the details of one nearby activity. It reads "id" and "hid" from the launching intent and
 * sizes the picture area to a 4:3 box based on the screen width. It then requests the activity
 * info and fills the title, time and content views. LoadData's callback passes the image array to
 * showImage, which appends one ImageView per URL to the images list shared with ShouyeNearAdapter
 * and then notifies the adapter. ViewPagerTask and mHandlers together step currentItem forward and
 * apply it to the pager.
 */
package com.ixvonix.yayibao.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.ShouyeNearAdapter;
import com.ixvonix.yayibao.util.GetHospitalData;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.ImageUtil;
import com.valdalio.test.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNearDetail extends BaseActivity {

	private RelativeLayout near_action_detial_rela;
	private TextView tv_title, tv_content, tv_time;
	private ViewPager viewPager;
	/**
	 * Held by reference by mAdapter, so pages are added by changing this list in place;
	 * ViewPagerTask wraps currentItem by its size.
	 */
	private List<View> images = new ArrayList<View>();
	private ShouyeNearAdapter mAdapter;
	/**
	 * Index of the pager page to show; ViewPagerTask writes it and mHandlers reads it.
	 */
	private int currentItem;
	private int infoItem;
	private ImageView view_dot = null;
	
	private String id, hid;
	private ArrayList<HashMap<String, String>> picIdList;
	
	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_near_hd_detail);
		setTitle("附近活动详情");
		
		// ActivityNearHuoDonng's item click puts both extras; id selects the activity in LoadData
		// and hid is passed on by click.
		id = getIntent().getStringExtra("id");
		hid = getIntent().getStringExtra("hid");

		viewPager = (ViewPager) findViewById(R.id.near_action_detial);
		tv_time = (TextView) findViewById(R.id.near_action_time);
		tv_title = (TextView) findViewById(R.id.near_action_title);
		tv_content = (TextView) findViewById(R.id.near_action_content);
		mAdapter = new ShouyeNearAdapter(this, images);
		
		viewPager.setAdapter(mAdapter);
		
		near_action_detial_rela = getRelativeLayout(R.id.near_action_detial_rela);

		// LoadData's callback dismisses this dialog first, whatever the response.
		showProgressDialog("正在加载详情", true);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕的像素
		int width = dm.widthPixels;
		// The cast holds only when the parent of near_action_detial_rela is a LinearLayout.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) near_action_detial_rela.getLayoutParams(); // 取控件当前的布局参数
		// For example, a 1080 px wide screen gives 810 px, the same 4:3 ratio used for the image
		// size in showImage.
		linearParams.height = width * 3 / 4;
		near_action_detial_rela.setLayoutParams(linearParams);
		
		LoadData();
	}

	@Override
	public void regUIEvent() {
	}

	/**
	 * Passes the shared pd, aq and context, plus the hid extra, to a new GetHospitalData and
	 * starts its load.
	 */
	public void click(View v) {
		new GetHospitalData(pd, aq, hid, context).LoadData();
	}
	
	
	private void LoadData() {
		String url = StringUtils.urlString1()+ "new/activity_info?id=" + id;
		System.out.println("url" + url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject json,
					AjaxStatus status) {
				// Closing the dialog before parsing makes it go away on success, on a server error
				// and on an exception alike.
				dimissProgressDialog();
				try {
					if (json != null) {
						// Only status "1" fills the views; any other status shows the server's
						// info text. A missing key throws JSONException, which ends in the same
						// toast as a null response.
						if (json.getString("status").equals("1")) {
							JSONObject info = json.getJSONObject("info");
							tv_title.setText(info.getString("title"));
							tv_time.setText(info.getString("time"));
							tv_content.setText(info.getString("content"));
							
							JSONArray image_info = info.getJSONArray("image");
							showImage(image_info);
							
						} else {
							showToatWithShort(json.getString("info"));
						}

					} else {
						showToatWithShort("加载失败！");
					}
				} catch (Exception e) {
					showToatWithShort("加载失败！");
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Adds pages to images without replacing them; a null array adds nothing.
	 */
	public void showImage(JSONArray image_info){
		String image_url = null;
		if(image_info != null){
			try {
				for (int i = 0; i < image_info.length(); i++) {
					image_url = image_info.getString(i);
					ImageView imageView = new ImageView(this);
					imageView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// ImageUtil gets two drawables and a 1080 by 810 size, which matches the 4:3
					// box set in initUI.
					ImageUtil.loadImageByURL(image_url, imageView, R.drawable.loading, R.drawable.logo_yayi, 1080, 810 , context);
					
					images.add(imageView);
				}
				// A single notify after the loop lets the pager pick up all the new pages at once.
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Moves currentItem one page forward and wraps past the last page: with 3 images, index 2
	 * becomes 0. Only the index changes here; mHandlers switches the page.
	 */
	class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			currentItem = (currentItem + 1) % images.size();
			mHandlers.obtainMessage().sendToTarget();
		}
	}

	/*
	 * 在主线程中切换到当前页
	 */
	private Handler mHandlers = new Handler() {
		// The Handler was built without a Looper, so it is bound to the thread that created the
		// activity, and setCurrentItem runs there.
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);

		}
	};

}
