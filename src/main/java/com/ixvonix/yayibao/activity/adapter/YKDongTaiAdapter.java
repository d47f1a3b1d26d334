/*
 * Fills rows of the yake_dongtai_list_item layout from ListData, one map per row, copying the
 * title, content and time keys into three text views.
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

public class YKDongTaiAdapter extends BaseAdapter {
private Context context;
	private ArrayList<HashMap<String, String>> ListData;
	private TextView title;
	private TextView content;
	private TextView time;

	public YKDongTaiAdapter(ArrayList<HashMap<String, String>> ListData,
			Context context) {
		super();
		this.ListData = ListData;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Equals ListData.size(). The comparison never changes the result, because a size is never
		// negative.
		return ListData.size() > 0 ? ListData.size() : 0;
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
		LayoutInflater li = LayoutInflater.from(context);
		// A new row is inflated on every call, so title, content and time always refer to this row.
		convertView = li.inflate(R.layout.yake_dongtai_list_item, null);
		// A missing key gives null, which setText shows as empty text.
		final HashMap<String, String> map = ListData.get(position);
		title = (TextView) convertView.findViewById(R.id.yake_dongta_title);
		content = (TextView) convertView.findViewById(R.id.yake_dongta_content);
		time = (TextView) convertView.findViewById(R.id.yake_dongta_time);
		title.setText(map.get("title"));
		content.setText(map.get("content"));
		time.setText(map.get("time"));
		return convertView;
	}

}
