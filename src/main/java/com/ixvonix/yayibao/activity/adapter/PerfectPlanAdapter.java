/*
 * Lists scheduled plan entries, each showing a formatted time, an event text and an on/off toggle.
 * getView reuses row views through a ViewHolder and sets the background and toggle image from the
 * row's "statu". It installs a click listener that reports the row's id and the opposite state to
 * OnButtonCallback2. The adapter never changes the maps itself. A toggle only looks different once
 * the data list is updated and the rows are drawn again.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.alarm.ShareData;
import com.ixvonix.yayibao.activity.interfacepage.OnButtonCallback2;

import java.util.ArrayList;
import java.util.HashMap;

public class PerfectPlanAdapter extends BaseAdapter {

	/**
	 * Created once in the constructor from context and reused for every inflate.
	 */
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> data;
	private Context context;

	public PerfectPlanAdapter(Context context,
			ArrayList<HashMap<String, String>> data,
			OnButtonCallback2 buttonCallback2) {
		this.context = context;
		this.data = data;
		this.buttonCallback = buttonCallback2;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A row is inflated and its holder stored with setTag only when no view is offered for
		// reuse. Otherwise the stored holder is read back.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_perfect_plan, null);
			vh.item_perfect_plan_event = (TextView) convertView
					.findViewById(R.id.item_perfect_plan_event);
			vh.item_perfect_plan_togglebutton = (TextView) convertView
					.findViewById(R.id.item_perfect_plan_togglebutton);
			vh.rela6=(RelativeLayout) convertView.findViewById(R.id.rela6);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> map = data.get(position);
		// "s_time" must be a numeric string, or Long.valueOf throws NumberFormatException. The
		// formatted time and the event are joined by two tab characters.
		vh.item_perfect_plan_event.setText(ShareData.formarttime2(Long
				.valueOf(map.get("s_time"))) + "\t\t" + map.get("s_event"));
		// Only "1" counts as on: it sets the pressed colour and the toggle_on image. Any other
		// value sets white and toggle_off. A missing "statu" throws NullPointerException, because
		// equals is called on it.
		if (map.get("statu").equals("1")) {
			vh.rela6.setBackgroundResource(R.color.choose_eara_item_press_color);
			vh.item_perfect_plan_togglebutton
					.setBackgroundResource(R.drawable.toggle_on);
		} else {
			vh.rela6.setBackgroundResource(R.color.white);
			vh.item_perfect_plan_togglebutton
					.setBackgroundResource(R.drawable.toggle_off);
		}
		// A new listener replaces the old one on every bind, so a recycled row's toggle always
		// refers to its current map.
		vh.item_perfect_plan_togglebutton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The callback receives the state to switch to, the reverse of the current
						// one: "1" sends "0", and anything else sends "1".
						if (map.get("statu").equals("1")) {
							buttonCallback.onClick(map.get("id"), "0");
						} else {
							buttonCallback.onClick(map.get("id"), "1");
						}
					}
				});
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout rela6; 
		public TextView item_perfect_plan_event;
		public TextView item_perfect_plan_togglebutton;

	}

	/**
	 * Set from the constructor argument; it must be non-null before any toggle is tapped.
	 */
	private OnButtonCallback2 buttonCallback;

}
