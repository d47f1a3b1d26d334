/*
 * Lists nearby dental hospitals with name, distance, score, review count, district, a star rating
 * and an image. getView uses the ViewHolder pattern: child views are looked up once when a row
 * view is created and stored in its tag. A recycled convertView reads them back from that tag.
 * Each call then rebinds every field from the map at the given position.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.valdalio.test.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NearToothAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> ListData;
	private Context context;

	public NearToothAdapter(ArrayList<HashMap<String, String>> ListData,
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
		// A null convertView means a new row must be inflated and its holder attached with setTag.
		// A non-null one must already carry a ViewHolder from an earlier call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.activity_neartooth_listittem,
					null);
			holder.near_yiyuan_name = (TextView) convertView
					.findViewById(R.id.near_yiyuan_name);
			holder.near_yiyuan_distance = (TextView) convertView
					.findViewById(R.id.near_yiyuan_distance);
			holder.near_yiyuan_fenshu = (TextView) convertView
					.findViewById(R.id.near_yiyuan_fenshu);
			holder.near_yiyuan_img = (ImageView) convertView
					.findViewById(R.id.near_yiyuan_img);
			holder.near_yiyuan_pingjia = (TextView) convertView
					.findViewById(R.id.near_yiyuan_pingjia);
			holder.near_yiyuan_address = (TextView) convertView
					.findViewById(R.id.near_yiyuan_address);
			holder.near_yiyuan_star = (RatingBar) convertView
					.findViewById(R.id.near_yiyuan_star);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "hospitalname" and "distance" must be non-null because toString is called on them. Other
		// keys go through concatenation or setText, where a missing value shows as "null" text or
		// empty.
		final HashMap<String, String> map = ListData.get(position);
		holder.near_yiyuan_name.setText(map.get("hospitalname").toString());
		holder.near_yiyuan_distance.setText(map.get("distance").toString());
		// The same "evaluate" string serves as text and as the rating. For example, "4" shows 4分
		// and sets 4 stars.
		holder.near_yiyuan_fenshu.setText(map.get("evaluate") + "分");
		holder.near_yiyuan_pingjia.setText(map.get("order") + "评价");
		holder.near_yiyuan_address.setText(map.get("borough"));
		// "evaluate" must be a whole-number string. A missing value or a decimal such as "4.5"
		// makes parseInt throw NumberFormatException.
		holder.near_yiyuan_star.setRating(Integer.parseInt(map.get("evaluate")));
		System.out.println(map.get("hospitalimage") + "+++++++++++++++++++++++++++++");
		// logo_yayi is passed as the second drawable, and the image is sized 200 by 200.
		ImageUtil.loadImageByURL(map.get("hospitalimage"),
				holder.near_yiyuan_img, R.drawable.loading,R.drawable.logo_yayi, 200, 200,
				context);
		return convertView;
	}

	/**
	 * Holds one row's seven child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView near_yiyuan_name;
		private TextView near_yiyuan_distance;
		private TextView near_yiyuan_fenshu;
		ImageView near_yiyuan_img;
		private TextView near_yiyuan_address;
		private TextView near_yiyuan_pingjia;
		private RatingBar near_yiyuan_star;
	}

}
