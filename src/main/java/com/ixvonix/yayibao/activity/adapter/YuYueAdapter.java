/*
 * Lists hospitals in rows of the activity_yuyue_listittem layout, reusing rows through a
 * ViewHolder stored in each row's tag. Each map supplies a name, a distance, a borough and an
 * order count shown with "评价" appended. The evaluate value goes with the yuyue_start view to
 * SetStartMethod.setmethod, and isshow decides whether the yuyue_now view is visible. The hospital
 * picture is loaded by URL through ImageUtil.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.RoundAngleImageView;
import com.ixvonix.yayibao.util.SetStartMethod;
import com.valdalio.test.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class YuYueAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> ListData;

	/**
	 * Caches the seven child views found when a row is first inflated.
	 */
	class ViewHolder {
		TextView yuyue_yiyuan_name;
		private TextView yuyue_yiyuan_address;
		private TextView yuyue_yiyuan_distance;
		private TextView yuyue_now;
		RoundAngleImageView yuyue_yiyuan_img;
		TextView yuyue_yiyuan_pingjia_num;
		TextView yuyue_start;
	}

	public YuYueAdapter(ArrayList<HashMap<String, String>> listData,
			Context context) {
		this.ListData = listData;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reports 0 rows, so getView is never asked for one.
		return ListData == null ? 0 : ListData.size();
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
		ViewHolder holder;
		// Only a new row runs findViewById; a recycled row reuses the holder from its tag. Every
		// view it shows must therefore be reset below, or it would keep the previous row's
		// content.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.activity_yuyue_listittem, null);
			holder.yuyue_yiyuan_name = (TextView) convertView
					.findViewById(R.id.yuyue_yiyuan_name);
			holder.yuyue_yiyuan_address = (TextView) convertView
					.findViewById(R.id.yuyue_yiyuan_address);
			holder.yuyue_yiyuan_distance = (TextView) convertView
					.findViewById(R.id.yuyue_yiyuan_distance);
			holder.yuyue_yiyuan_img = (RoundAngleImageView) convertView
					.findViewById(R.id.yuyue_yiyuan_img);
			holder.yuyue_now = (TextView) convertView
					.findViewById(R.id.yuyue_now);
			holder.yuyue_yiyuan_pingjia_num = (TextView) convertView
					.findViewById(R.id.yuyue_yiyuan_pingjia_num);
			holder.yuyue_start = (TextView) convertView
					.findViewById(R.id.yuyue_start);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = ListData.get(position);
		holder.yuyue_yiyuan_name.setText(map.get("hospitalname").toString());
		holder.yuyue_yiyuan_distance.setText(map.get("distance").toString());
		holder.yuyue_yiyuan_address.setText(map.get("borough"));
		// Concatenation gives "12评价" for an order of "12", or "null评价" when the key is missing.
		holder.yuyue_yiyuan_pingjia_num.setText(map.get("order") + "评价");
		SetStartMethod.setmethod(holder.yuyue_start, map.get("evaluate"));
		// Only the exact string "0" hides the view, using INVISIBLE so that its space in the
		// layout is kept; any other value shows it. Both branches set visibility, because a
		// recycled row may carry the previous row's state.
		if (map.get("isshow").equals("0")) {
			holder.yuyue_now.setVisibility(View.INVISIBLE);
		} else {
			holder.yuyue_now.setVisibility(View.VISIBLE);
		}
		ImageUtil.loadImageByURL(map.get("hospitalimage"),
				holder.yuyue_yiyuan_img, R.drawable.loading,
				R.drawable.logo_yayi, 400, 320, context);
		return convertView;
	}
}
