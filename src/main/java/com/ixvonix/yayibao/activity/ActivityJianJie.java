/*
 * Shows one hospital's profile. initUI reads the hid extra, starts loadData, looks up the views
 * and sizes both images to a 4:3 box of screen width. loadData requests new/tooth_id with hid in
 * the query string. On status 1 it sets the title, name and introduction, loads each of two images
 * when its URL is non-empty, and fills the doctor list through JianJieAdapter. The callback reads
 * the views and ListData, which initUI assigns after it starts the request.
 */
package com.ixvonix.yayibao.activity;

import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.JianJieAdapter;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.ImageUtil;
import com.valdalio.test.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 牙科简介
 * 
 *
 */
public class ActivityJianJie extends BaseActivity{
	private TextView hospital_name;
	private TextView hospital_content; 
	private ImageView jianjie_yingye;//营业执照
	private ImageView jianjie_hospimage;//门面照片
	private LinearLayout yingye_line;
	private String hid="";
	/**
	 * One map per doctor with sign, did, image and nickname, in response order; handed to
	 * JianJieAdapter.
	 */
	private ArrayList<HashMap<String, String>> ListData;
	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		 setContentView(R.layout.activity_jianjie);
		 setTitle("\u7259\u79d1\u7b80\u4ecb");
		 hid = getIntent().getStringExtra("hid");
		 loadData();
		 hospital_name = (TextView)findViewById(R.id.jianjie_name);
		 hospital_content = (TextView)findViewById(R.id.jianjie_jieshao);
		 jianjie_yingye = getImageView(R.id.jianjie_yingye);
		 jianjie_hospimage = getImageView(R.id.jianjie_hospitalimage);
		 yingye_line=getLinearLayout(R.id.yingye_line);
		 setHeight(jianjie_yingye);
		 setHeight(jianjie_hospimage);
		 ListData = new ArrayList<HashMap<String,String>>();

	}
	/**
	 * Height is three quarters of the screen width: a 1080-pixel-wide screen gives 810, the same
	 * 1080x810 box passed to loadImageByURL.
	 */
	@SuppressWarnings("deprecation")
	private void setHeight(ImageView view){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;  //得到宽度
		// The cast requires the view's parent to be a LinearLayout; any other parent throws
		// ClassCastException.
		LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		linearParams.height = width*3/4;
		System.out.println("\u9ad8\u5ea6"+width*3/4);
		view.setLayoutParams(linearParams);
	}
	@Override
	public void regUIEvent() {
		
	}
	public void loadData(){
		showProgressDialog("\u6b63\u5728\u83b7\u53d6\u8be6\u7ec6\u4fe1\u606f\uff0c\u8bf7\u7a0d\u540e\u3002\u3002\u3002", true);
		// Uses the urlString1 base with hid appended directly as a query value, unlike the form
		// posts that use URL().
		String url = StringUtils.urlString1()+"new/tooth_id?hid="+hid;
		System.out.println(url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// Dismissed before any branch, so the dialog closes on success, error status, null
				// reply and parse errors alike.
				dimissProgressDialog();
				if (object != null) {
					System.out.println("hinfo"+object);
					try {
						// Status is compared as text, so a numeric 1 in the JSON also matches,
						// because getString converts numbers.
						if(object.getString("status").equals("1")){
							JSONObject jsonObject = object.getJSONObject("info");
							if (!jsonObject.equals("") && jsonObject != null) {
								setTitle(jsonObject.getString("hospitalname"));
								hospital_name.setText(jsonObject.getString("hospitalname")+"\u7b80\u4ecb");
								hospital_content.setText(jsonObject.getString("introduction"));
								//加载图片
								if(jsonObject.getString("hospitalimg") != null&&!jsonObject.getString("hospitalimg").equals("")){
									yingye_line.setVisibility(View.VISIBLE);
									ImageUtil.loadImageByURL(jsonObject.getString("hospitalimg"), jianjie_yingye, R.drawable.loading, R.drawable.logo_yayi, 1080, 810, context);
								}
								// yiyuan loads into jianjie_hospimage; no container visibility
								// changes here.
								if(jsonObject.getString("yiyuan") != null&&!jsonObject.getString("yiyuan").equals("")){
									ImageUtil.loadImageByURL(jsonObject.getString("yiyuan"), jianjie_hospimage, R.drawable.loading, R.drawable.logo_yayi, 1080, 810, context);
								}
								// A missing doctor key throws and skips the list adapter, though
								// the text and images above are already set.
								JSONArray array = jsonObject.getJSONArray("doctor");
									for (int i = 0; i < array.length(); i++) {
										HashMap<String, String> hashMap=new HashMap<String, String>();
										JSONObject object2 = array.getJSONObject(i);
										hashMap.put("sign", object2.getString("sign"));
										// The server's uid is stored under did.
										hashMap.put("did", object2.getString("uid"));
										hashMap.put("image", object2.getString("image"));
										hashMap.put("nickname", object2.getString("nickname"));
										ListData.add(hashMap);
									}
									((ListView) findViewById(R.id.jianjie_doc_list)).setAdapter(new JianJieAdapter(ListData, ActivityJianJie.this));
							}else{
								showToatWithShort("\u672a\u67e5\u8be2\u5230\u60a8\u6240\u9700\u7684\u6570\u636e");
							}
						}else{
							// Any status other than 1 shows the server's info text.
							Toast.makeText(ActivityJianJie.this.getApplicationContext(), object.getString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showToatWithShort("\u672a\u67e5\u8be2\u5230\u60a8\u6240\u9700\u7684\u6570\u636e");
				}
			}
		});
	}

}
