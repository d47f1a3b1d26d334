/*
 * Renders saved entries, one map of strings per row, showing title, distance, time, view and
 * search counts and an optional remote picture. Each getView inflates a new row and fills it
 * straight from the map at that position, reassigning the shared view fields as it goes.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.PingLun;
import com.valdalio.test.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectWenwenAdapter extends BaseAdapter {
	private ImageView cm_header;
	private TextView title,wenwen_views,wenwen_search,wenwen_time,distance;
	private Context context;
	private ArrayList<HashMap<String, String>> Alist;
	/**
	 * Stored for callers through setIndex and getCurrent; row rendering does not depend on it.
	 */
	private int currentIndex = 0;
	public void setIndex(int index){
		this.currentIndex = index;
	}
	public int getCurrent(){
		return currentIndex;
	}
	public CollectWenwenAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.Alist = list;
	}

	/**
	 * The uid and activity arguments are not kept, so this behaves exactly like the two-argument
	 * form.
	 */
	public CollectWenwenAdapter(Context context,
			ArrayList<HashMap<String, String>> list, String uid, PingLun Activity) {
		this.context = context;
		this.Alist = list;
	}

	@Override
	public int getCount() {
		// The no-argument constructor leaves Alist null, which shows here as an empty list.
		return Alist == null ? 0 : Alist.size();
	}

	@Override
	public Object getItem(int position) {
		return Alist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public Handler mhandler;
	int pos;
	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		LayoutInflater inflater = LayoutInflater.from(context);
		HashMap<String, String> map = Alist.get(position);
		View view = inflater.inflate(R.layout.collect_wenwen_list, null);
		
		distance = (TextView) view.findViewById(R.id.wenwen_list_distance);
		title = (TextView) view.findViewById(R.id.wenwen_list_title);
		wenwen_time = (TextView) view.findViewById(R.id.wenwen_list_time);
		cm_header = (ImageView) view.findViewById(R.id.wenwen_list_image);
		wenwen_search = (TextView) view.findViewById(R.id.wenwen_list_search);
		wenwen_views = (TextView) view.findViewById(R.id.wenwen_list_views);
		
		distance.setText(map.get("distance"));
		title.setText(map.get("title"));
		// The view and search counts get fixed labels in front; a missing key prints null after
		// the label.
		wenwen_views.setText("浏览："+map.get("views"));
		wenwen_search.setText("搜索："+map.get("search"));
		wenwen_time.setText(map.get("time"));
		// Every map needs an image entry because equals is called on it; an empty string skips the
		// load and leaves the layout's own picture in place.
		if(!map.get("image").equals("")){
			ImageUtil.loadImageByURL(map.get("image"), cm_header,
					R.drawable.loading, R.drawable.loading, 300, 400, context);
		}
		return view;
	}

	public CollectWenwenAdapter() {
	}
}
