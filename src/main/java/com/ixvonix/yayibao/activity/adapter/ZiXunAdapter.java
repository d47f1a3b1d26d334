/*
 * Shows a list of strings, one per row, each placed in the zixun_listitem_text view of a newly
 * inflated activity_zixun_listitem layout.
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

public class ZiXunAdapter extends BaseAdapter {
private Context context;
	private ArrayList<String> kind;

	public ZiXunAdapter(ArrayList<String> kind, Context context) {
		super();
		this.kind = kind;
		this.context = context;
		// Prints the incoming list size to standard output each time an adapter is built.
		System.out.println("kind"+kind.size());
	}

	@Override
	public int getCount() {
		// A null list reports 0 rows, so getView and getItem are never asked for one.
		return kind != null ? kind.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return kind.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no recycled state carries
		// over.
		convertView=LayoutInflater.from(context).inflate(R.layout.activity_zixun_listitem, null);
		TextView text=(TextView)convertView.findViewById(R.id.zixun_listitem_text);
		text.setText(kind.get(position));
		return convertView;
	}

}
