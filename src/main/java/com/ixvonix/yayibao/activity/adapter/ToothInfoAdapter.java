/*
 * Adapter that shows each string in info as a row with its 1-based number.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.yayibao.R;

/**
 * 牙齿信息适配器：每行一颗牙的名称，前面带序号
 */
public class ToothInfoAdapter extends BaseAdapter {

	private Context context;
	private String[] info;

	public ToothInfoAdapter(Context context, String[] info) {
		this.context = context;
		this.info = info;
	}

	@Override
	public int getCount() {
		return info.length;
	}

	@Override
	public Object getItem(int position) {
		return info[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses convertView when possible; both text fields are set again on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tooth_info, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tooth_item_num)).setText((position + 1) + "");
		((TextView) convertView.findViewById(R.id.tooth_item_name)).setText(info[position]);
		return convertView;
	}
}
