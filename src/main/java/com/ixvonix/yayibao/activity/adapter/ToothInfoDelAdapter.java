/*
 * Adapter that shows each map in ListData as a row with its name and symptom values.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.yayibao.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 牙齿症状适配器：每行显示症状名称 name 及其描述 symptom
 */
public class ToothInfoDelAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> ListData;
	private Context context;

	public ToothInfoDelAdapter(ArrayList<HashMap<String, String>> ListData, Context context) {
		this.ListData = ListData;
		this.context = context;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tooth_detail, parent, false);
		}
		// A missing "name" or "symptom" key passes null to setText, which shows an empty field.
		HashMap<String, String> map = ListData.get(position);
		((TextView) convertView.findViewById(R.id.tooth_del_name)).setText(map.get("name"));
		((TextView) convertView.findViewById(R.id.tooth_del_symptom)).setText(map.get("symptom"));
		return convertView;
	}
}
