/*
 * Lists a leading whole-city row followed by the given city names, with a freshly inflated text
 * row for each.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.yayibao.R;

public class CityAdapter extends BaseAdapter {
	private Context context;
	private String[] city = null;

	public CityAdapter(Context context, String[] city) {
		this.context = context;
		this.city = city;
	}

	@Override
	public int getCount() {
		// One extra row holds the fixed first entry, so three cities give four rows; city must not
		// be null.
		return (city.length + 1);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.city_item, null);
		TextView citytext = (TextView) v.findViewById(R.id.city_item);
		// Row 0 is the fixed label, so row n shows city[n - 1].
		if(0==position){
			citytext.setText("全城");
		}else{
			citytext.setText(city[position-1]);
		}
		return v;
	}
}
