/*
 * Lists the user's appointments, each row showing nickname, doctor phone, hospital, time, a status
 * label and an image. getView uses the ViewHolder pattern. The first time a row view is created,
 * its child views are looked up once and stored as the view's tag. A recycled convertView fetches
 * them back from that tag instead of searching again.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.valdalio.test.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 我的预约
 * 
 *
 */
public class MyYuYueAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> ListData;
	private Context context;

	public MyYuYueAdapter(ArrayList<HashMap<String, String>> ListData,
			Context context) {
		this.ListData = ListData;
		this.context = context;
	}

	@Override
	public int getCount() {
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
		LayoutInflater inflate = LayoutInflater.from(context);
		ViewHolder holder = null;
		// convertView is null only when the list has no view to recycle. Otherwise the holder
		// saved by setTag below is reused, so the layout and the tag must always be set together.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.list_item_chakanyuyue, null);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_yiyuan = (TextView) convertView
					.findViewById(R.id.tv_yiyuan);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.yuyue_status = (TextView) convertView
					.findViewById(R.id.yuyue_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "nickname", "d_phone", "time" and "status" must be present, since calling toString on a
		// missing value throws NullPointerException. "hospitalname" is passed without toString, so
		// a missing value doesn't throw.
		final HashMap<String, String> map = ListData.get(position);
		holder.tv_username.setText(map.get("nickname").toString());
		holder.phone.setText(map.get("d_phone").toString());
		holder.tv_yiyuan.setText(map.get("hospitalname"));
		holder.tv_time.setText(map.get("time").toString());
		// Status "0" shows 进行中, "1" shows 立即评价 and "2" shows 已完成. Any other value leaves the label
		// untouched, so a recycled row keeps the text from the row it last showed.
		if (map.get("status").toString().equals("0")) {
			holder.yuyue_status.setText("进行中");
		} else if (map.get("status").toString().equals("1")) {
			holder.yuyue_status.setText("立即评价");
		} else if (map.get("status").toString().equals("2")) {
			holder.yuyue_status.setText("已完成");
		}
		// The same loading drawable fills both drawable arguments; the size is 300 by 400.
		ImageUtil.loadImageByURL(map.get("image"), holder.image,
				R.drawable.loading, R.drawable.loading, 300, 400, context);

		return convertView;
	}

	/**
	 * Caches one row's child views, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView tv_username;
		private TextView tv_yiyuan;
		private TextView phone;
		ImageView image;
		private TextView tv_time;
		private TextView yuyue_status;

	}
}
