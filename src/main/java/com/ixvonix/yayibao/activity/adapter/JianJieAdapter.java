/*
 * Builds ListView rows from a list of string maps, each row showing a nickname, a signature and an
 * image from the server. Every getView call inflates a fresh row and ignores convertView. It looks
 * up the three views into shared fields, then fills them from the map at that position. The image
 * path is handed to ImageUtil with the server prefix prepended.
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
import com.valdalio.test.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class JianJieAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> ListData;
	private Context context;
	/**
	 * These hold the views of the row most recently built; each getView call overwrites them, so
	 * they refer to the current row only while that call runs.
	 */
	private TextView doc_name;
	private TextView doc_content;
	private ImageView doc_image;
	/**
	 * @param ListData 数据源
	 * @param context 上下文
	 */
	public JianJieAdapter(ArrayList<HashMap<String, String>> ListData,
			Context context) {
		this.ListData = ListData;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A list size is never negative, so this always equals ListData.size(); an empty list
		// gives 0 rows.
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
		View itemLayout=LayoutInflater.from(context).inflate(R.layout.activity_jianjie_list, null);
		
		doc_name=(TextView)itemLayout.findViewById(R.id.jianjie_list_name);
		doc_content=(TextView)itemLayout.findViewById(R.id.jianjie_list_content);
		doc_image=(ImageView)itemLayout.findViewById(R.id.jianjie_list_ico);
		// The list must hold a map at every index below getCount(); "nickname" and "sign" go
		// straight to setText.
		final HashMap<String, String> map = ListData.get(position);
		doc_name.setText(map.get("nickname"));
		doc_content.setText(map.get("sign"));
		System.out.println();
		// The map's "image" value is a relative path appended to the ImageURL prefix, so "a.jpg"
		// becomes prefix + "a.jpg". The same loading drawable is passed for both drawable
		// arguments, with size 300 by 400.
		ImageUtil.loadImageByURL(StringUtils.ImageURL()+map.get("image"), doc_image, 
				R.drawable.loading,R.drawable.loading,300,400,context);
		return itemLayout;
	}

}
