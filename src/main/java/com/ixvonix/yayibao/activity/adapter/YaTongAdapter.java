/*
 * Fills rows of the activity_yatong_list_item layout from ListData with a name, a hospital line
 * prefixed by "来自：", a time, the content text and an image loaded by URL through ImageUtil. Each
 * call inflates a new row, and FindId points the shared view fields at it before they are filled,
 * so the fields stay valid only until the next getView.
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
 * 说说适配器
 *
 */
public class YaTongAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> ListData;
	private TextView doc_name;
	private TextView doc_address;
	private TextView doc_time;
	private TextView doc_idea;
	private ImageView doc_image;

	public YaTongAdapter(ArrayList<HashMap<String, String>> ListData,
			Context context) {
		super();
		this.ListData = ListData;
		this.context = context;
	}

	@Override
	public int getCount() {
		// One row per map in ListData, with no filtering.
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
		LayoutInflater l=LayoutInflater.from(context);
		convertView = l.inflate(R.layout.activity_yatong_list_item, null);
		FindId(convertView);
		HashMap<String, String> map=ListData.get(position);
		doc_name.setText(map.get("nickname"));
		// String concatenation turns a missing hospitalname into the text "来自：null".
		doc_address.setText("来自："+map.get("hospitalname"));
		doc_time.setText(map.get("time"));
		doc_idea.setText(map.get("content"));
		ImageUtil.loadImageByURL(map.get("image"), doc_image, R.drawable.loading, R.drawable.logo_yayi, 320, 300, context);
		return convertView;
	}

	/**
	 * Must be called on a freshly inflated row before any field is used in getView.
	 */
	private void FindId(View v) {
		doc_name=(TextView)v.findViewById(R.id.yatong_doc_name);
		doc_address=(TextView)v.findViewById(R.id.yatong_doc_address);
		doc_time=(TextView)v.findViewById(R.id.yatong_doc_time);
		doc_idea=(TextView)v.findViewById(R.id.yatong_doc_idea);
		doc_image=(ImageView)v.findViewById(R.id.yatong_doc_img);
	}

}
