/*
 * Renders saved entries, one map of strings per row, showing name, content, distance, time and a
 * remote picture in a freshly inflated row. The list is kept by reference, and each getView reads
 * the map at its position and reassigns the shared view fields.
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

public class CollectZhengZhuangAdapter extends BaseAdapter {
	private ImageView cm_header;
	private TextView name,zz_content,distance,time;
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
	public CollectZhengZhuangAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.Alist = list;
	}

	/**
	 * The uid and activity arguments are not kept, so this behaves exactly like the two-argument
	 * form.
	 */
	public CollectZhengZhuangAdapter(Context context,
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
		View view = inflater.inflate(R.layout.collect_zhengzhuang_list_item, null);
		
		distance = (TextView) view.findViewById(R.id.zhengzhuang_distance);
		time = (TextView) view.findViewById(R.id.zhengzhuang_time);
		cm_header = (ImageView) view.findViewById(R.id.zhengzhuang_img);
		name = (TextView) view.findViewById(R.id.zhengzhuang_name);
		zz_content = (TextView) view.findViewById(R.id.zhengzhuang_content);
		
		distance.setText(map.get("distance"));
		zz_content.setText(map.get("content"));
		name.setText(map.get("name"));
		time.setText(map.get("time"));
		// The picture is requested for every row, even when the map has no image entry.
		ImageUtil.loadImageByURL(map.get("image"), cm_header, R.drawable.loading,
				R.drawable.loading, 300, 400, context);
		return view;
	}

	public CollectZhengZhuangAdapter() {
	}
}
