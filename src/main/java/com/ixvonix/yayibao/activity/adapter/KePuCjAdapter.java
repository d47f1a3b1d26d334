/*
 * Builds ListView rows for articles, each with a title, a time and a rounded image. getView
 * inflates a new row on every call, with no reuse of convertView. It picks the image URL from the
 * row's map, preferring "image" and falling back to "thumb". It then loads that URL into the
 * RoundAngleImageView through ImageUtil.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.RoundAngleImageView;
import com.valdalio.test.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class KePuCjAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> ListData;
	private Context context;
	/**
	 * These are shared across calls and reassigned each time getView builds a row.
	 */
	private TextView title;
	private TextView time;
	private RoundAngleImageView kupu_item_img;
	/**
	 * @param ListData 数据源
	 * @param context 上下文
	 */
	public KePuCjAdapter(ArrayList<HashMap<String, String>> ListData,
			Context context) {
		this.ListData = ListData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return ListData.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position itself, boxed as an Integer, not the row's map; callers
		// needing the data must read ListData directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final HashMap<String, String> map=ListData.get(position);
		View itemLayout=LayoutInflater.from(context).inflate(R.layout.activity_kepucj_listitem, null);
		//初始化视图控件
		title=(TextView)itemLayout.findViewById(R.id.kepu_listitem_title);
		time=(TextView)itemLayout.findViewById(R.id.kepu_listitem_time);
		kupu_item_img=(RoundAngleImageView)itemLayout.findViewById(R.id.kupu_item_img);
		// "image" wins whenever the key maps to any non-null string. Only a missing or null
		// "image" falls back to "thumb", which may itself be null.
		if(map.get("image")!=null){
			// Unlike the loading-only adapters, logo_yayi is passed as the second drawable, with
			// size 400 by 320.
			ImageUtil.loadImageByURL(map.get("image"), kupu_item_img, R.drawable.loading,R.drawable.logo_yayi,400,320,context);
		}else{
			ImageUtil.loadImageByURL(map.get("thumb"), kupu_item_img, R.drawable.loading,R.drawable.logo_yayi,400,320,context);
		}
		time.setText(map.get("time"));
		title.setText(map.get("title"));
		return itemLayout;
	}

}
