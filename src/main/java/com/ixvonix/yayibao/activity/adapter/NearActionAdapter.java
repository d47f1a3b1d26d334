/*
 * Lists nearby events as rows with a title, content, a distance and a rounded hospital image.
 * getView inflates a new row each call and binds the four views into shared fields. It points the
 * shared map field at this position's entry, sets the texts, and loads "hospitalimage" through
 * ImageUtil.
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

public class NearActionAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> ListData;
	private Context context;
	private TextView near_yiyuan_title;//医院标题
	private TextView near_yiyuan_content;//医院内容
	private TextView near_yiyuan_distance;//医院距离
	private RoundAngleImageView near_yiyuan_img;//医院图片                      
	/**
	 * Starts as an empty map, and each getView call replaces it with the list entry of the current
	 * position. After any call it refers to the last row built, not a copy.
	 */
	private HashMap<String, String> map=new HashMap<String, String>();
	/**
	 * @param ListData  数据源
	 * @param context  上下文
	 */
	public NearActionAdapter(ArrayList<HashMap<String, String>> ListData,
			Context context) {
		this.ListData = ListData;
		this.context = context;
	}

	@Override
	public int getCount() {
		// An empty list gives 0 rows.
		return ListData.size();
	}

	@Override
	public Object getItem(int position) {
		return ListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemlayout=LayoutInflater.from(context).inflate(R.layout.activity_near_huodong_item, null);
		near_yiyuan_img=(RoundAngleImageView)itemlayout.findViewById(R.id.near_action_img);
		near_yiyuan_title=(TextView)itemlayout.findViewById(R.id.near_action_title);
		near_yiyuan_content=(TextView)itemlayout.findViewById(R.id.near_action_content);
		near_yiyuan_distance=(TextView)itemlayout.findViewById(R.id.near_action_distance);
		// The list entry is used directly, so the keys "title", "content", "distance" and
		// "hospitalimage" are read from the caller's own map.
		map=ListData.get(position);
		near_yiyuan_title.setText(map.get("title"));
		near_yiyuan_content.setText(map.get("content"));
		near_yiyuan_distance.setText(map.get("distance"));
		// The loading drawable is passed for both drawable arguments, with size 400 by 320.
		ImageUtil.loadImageByURL(map.get("hospitalimage"), near_yiyuan_img, R.drawable.loading,R.drawable.loading,400,320,
				context);
		
		return itemlayout;
	}
	class ViewHolder{
		
	}

}
