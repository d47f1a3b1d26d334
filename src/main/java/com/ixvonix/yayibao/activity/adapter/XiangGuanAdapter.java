/*
 * Shows question-and-answer rows from wentiList in the zixun_list_item layout, and makes each
 * row's picture open a target chosen by the row's type key. Each getView inflates a new row,
 * findview points the shared fields at its views, and the fields are then filled from the row's
 * map. Tapping a picture whose type is "0" opens ActivityDocInfo with the row's aid as the did
 * extra. Type "1" builds an AppProgressDialog and asks GetHospitalData to load by aid. Any other
 * type does nothing.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityDocInfo;
import com.ixvonix.yayibao.activity.interfacepage.OnButtonCallback;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.ixvonix.yayibao.util.GetHospitalData;
import com.androidquery.AQuery;
import com.valdalio.test.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相关的文章
 * 
 */
public class XiangGuanAdapter extends BaseAdapter {
	private Context context;
	private TextView tv_answer;
	private TextView tv_wen;
	private TextView tv_zan;
	private TextView tv_name;
	private ImageView iv_ico;
	private LinearLayout zixun_zan_line;

	private ArrayList<HashMap<String, String>> wentiList;
	private OnButtonCallback callback;
	private AQuery aq;
	private AppProgressDialog pd;

	public XiangGuanAdapter(Context context,
			ArrayList<HashMap<String, String>> wentiList,
			OnButtonCallback callback) {
		super();
		this.context = context;
		this.wentiList = wentiList;
		this.callback = callback;
		// One AQuery bound to the context is reused for every hospital load started from any row.
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return wentiList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer rather than the row's map; row data is read from
		// wentiList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.zixun_list_item, null);
		// Must run before the setText calls, since findview is what points the shared fields at
		// this new row's views.
		findview(convertView);
		final HashMap<String, String> map = wentiList.get(position);
		tv_name.setText(map.get("nickname"));
		tv_wen.setText(map.get("content"));
		tv_answer.setText(map.get("a_content"));
		tv_zan.setText(map.get("zan"));
		ImageUtil.loadImageByURL(map.get("image"), iv_ico,
				R.drawable.loading, R.drawable.logo_yayi, 100, 100, context);
		iv_ico.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener captures this row's map, so each tap uses its own row's type and
				// aid even though the view fields are shared across rows.
				if (map.get("type").equals("0")) {
					context.startActivity(new Intent(context,
							ActivityDocInfo.class).putExtra("did",
							map.get("aid")));
				} else if (map.get("type").equals("1")) {
					// A new dialog is created on each tap and handed to GetHospitalData together
					// with the shared AQuery.
					pd = new AppProgressDialog(context);
					GetHospitalData data = new GetHospitalData(pd, aq,
							map.get("aid"), context);
					data.LoadData();
				}
			}
		});
		return convertView;
	}

	private void setzan(HashMap<String, String> map) {
		tv_zan.setText((Integer.valueOf(map.get("zan")) + 1) + "");
		System.out.println("zan" + Integer.valueOf(map.get("zan")) + 1);

	}

	private void findview(View v) {
		tv_answer = (TextView) v.findViewById(R.id.zixun_item_da);
		tv_wen = (TextView) v.findViewById(R.id.zixun_item_wen);
		tv_zan = (TextView) v.findViewById(R.id.zixun_list_zannum);
		tv_name = (TextView) v.findViewById(R.id.zixun_item_name);
		iv_ico = (ImageView) v.findViewById(R.id.zixun_item_img);
	}

}
