/*
 * Adapter for the sort popup that shows each string of items on its own line.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 排序弹出框（item_title_listview）的条目：每个字符串一行
 */
public class AdaptertitleItem extends BaseAdapter {
	private Activity activity;
	private String[] items;

	public AdaptertitleItem(Activity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which is why getView casts convertView
			// directly.
			convertView = LayoutInflater.from(activity).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(items[position]);
		return convertView;
	}
}
