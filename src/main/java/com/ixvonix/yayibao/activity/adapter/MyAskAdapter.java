/*
 * Shows a list of the user's questions. Each row carries a title, a time, and answer, search and
 * view counts taken from a string map. getView inflates a new row on every call, binds five
 * TextViews into shared fields and fills them from the map at that position.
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

public class MyAskAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> ListData;
	private Context context;
	private TextView title;
	/**
	 * These hold the views of the row being built; getView reassigns all five on each call.
	 */
	private TextView totle;
	private TextView search;
	private TextView views;
	private TextView time;

	public MyAskAdapter(ArrayList<HashMap<String, String>> ListData,
			Context context) {
		this.ListData = ListData;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A list size can't be negative, so this is just ListData.size(); an empty list yields 0
		// rows.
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
		
		View itemLayout=LayoutInflater.from(context).inflate(R.layout.myask_list_item, null);
		final HashMap<String, String> map = ListData.get(position);
		title=(TextView)itemLayout.findViewById(R.id.myask_list_title);
		totle=(TextView)itemLayout.findViewById(R.id.myask_list_answer);
		time=(TextView)itemLayout.findViewById(R.id.myask_list_time);
		search=(TextView)itemLayout.findViewById(R.id.myask_list_search);
		views=(TextView)itemLayout.findViewById(R.id.myask_list_views);
		title.setText(map.get("title"));
		// The counts are shown with a Chinese label prefix. Java string concatenation turns a
		// missing key into the text "null", so a map without "totle" shows "回答：null".
		totle.setText("回答："+map.get("totle"));
		search.setText("搜索："+map.get("search"));
		views.setText("浏览："+map.get("views"));
		time.setText(map.get("time"));
		return itemLayout;
	}

}
