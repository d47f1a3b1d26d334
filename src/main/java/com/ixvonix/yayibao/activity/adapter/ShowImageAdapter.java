/*
 * Grid adapter that loads each item's "url" into a recycled image cell through ImageUtil.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvonix.yayibao.R;
import com.valdalio.test.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问题图片的网格：每项的 "url" 是网络图片地址，显示为缩略图。
 */
public class ShowImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> images;

	public ShowImageAdapter(Context context, ArrayList<HashMap<String, String>> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of qa_show_image_item must be an ImageView, because getView casts it
			// directly.
			convertView = LayoutInflater.from(context).inflate(R.layout.qa_show_image_item, parent, false);
		}
		// The image load runs again for every bind, so a recycled cell is always pointed at its
		// current url.
		ImageUtil.loadImageByURL(images.get(position).get("url"), (ImageView) convertView, R.drawable.loading,
				R.drawable.logo_yayi, 100, 100, context);
		return convertView;
	}
}
