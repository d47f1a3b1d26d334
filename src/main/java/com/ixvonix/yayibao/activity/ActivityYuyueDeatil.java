/*
 * Shows one appointment's details from a HashMap passed as the Serializable extra "data", and
 * drives the evaluation button from its "status". regUIEvent fills the views from the map and sets
 * the button's text and background per status. pingjia, the button's handler, reads the same map:
 * status "1" opens ActivityMyPingJia with the row's rid, while "0" and "2" only show a toast.
 * Tapping the photo opens the doctor screen with the map's "did".
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.valdalio.test.utils.ImageUtil;

import java.util.HashMap;

public class ActivityYuyueDeatil extends BaseActivity{
	
	ImageView image;
	TextView name;
	TextView phone;
    TextView docname;
    TextView yiyuan;
    TextView time;
    TextView yuyue_num;
    HashMap<String, String> map = new HashMap<String, String>();
    private Button bt_pingjia;
    private String rid;
    private String status = "";
	@Override
	public void undateUI(Message msg) {
		
	}
	@Override
	public void initUI() {
		setContentView(R.layout.activity_yuyuexiangxi);
		setTitle("预约详情");
	}
	@Override
	public void regUIEvent() {
		// Requires the "data" extra with a "status" entry: a missing map or status makes the calls
		// below throw NullPointerException.
		map =  (HashMap<String, String>)getIntent().getSerializableExtra("data");
		status = map.get("status");
      	image = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
	    docname = (TextView) findViewById(R.id.docname);
	    bt_pingjia = (Button) findViewById(R.id.yuyue_pingjia);
	    yiyuan = (TextView) findViewById(R.id.yiyuan);
	    time = (TextView) findViewById(R.id.time);
	    yuyue_num = (TextView) findViewById(R.id.yuyue_num);
         
		ImageUtil.loadImageByURL(map.get("image"), image,
				R.drawable.loading, R.drawable.logo_yayi, 300, 400, this.context);
		name.setText(map.get("r_name"));
		phone.setText(map.get("d_phone"));
		docname.setText(map.get("nickname"));
		yiyuan.setText(map.get("hospitalname"));
		time.setText(map.get("r_time")+"  "+map.get("day"));
		yuyue_num.setText(map.get("rpwd"));
		//0：进行中，1：已完成但未评价，2：评价完成
		if(map.get("status").toString().equals("0")){
			bt_pingjia.setText("进行中");
			bt_pingjia.setBackgroundResource(R.color.gray);
		}else if(map.get("status").toString().equals("1")){
			bt_pingjia.setText("立即评价");
			rid = map.get("rid");
		}else if(map.get("status").toString().equals("2")){
			bt_pingjia.setText("已完成");
			bt_pingjia.setBackgroundResource(R.color.gray);
		}
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ActivityDocInfo.class).putExtra("did",map.get("did")));
			}
		});
	}
	/**
	 * 返回按钮事件
	 * @param view
	 */
	@Override
	public void back(View view){
		finish();
	}
	/**
	 * Only status "1" leads anywhere: the button text is set again and rid re-read before the
	 * evaluation screen starts.
	 */
	public void pingjia(View v){
		if(map.get("status").toString().equals("0")){
			showToatWithShort("进行中");
		}else if(map.get("status").toString().equals("1")){
				bt_pingjia.setText("立即评价");
				rid = map.get("rid");
				startActivity(new Intent(getApplicationContext(),ActivityMyPingJia.class).putExtra("rid",rid));
		}else if(map.get("status").toString().equals("2")){
			showToatWithShort("已完成");
		}
	}
}
