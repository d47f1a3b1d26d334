/*
 * Binds a list of string maps to rows of the activity_pinglun_list layout, one map per row.
 * getView copies the nickname, evaluation and time keys into text views and passes the image URL
 * to ImageUtil for the header picture. The list is held by reference, so callers that change it
 * must call notifyDataSetChanged for the rows to follow. currentIndex is only stored and read back
 * through setIndex and getCurrent; row drawing never reads it.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.PingLun;
import com.valdalio.test.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文字说说
 */
public class UserShuoShuoItemAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<HashMap<String, String>> Alist;
	private TextView user_name;
	private TextView pinglun_time;
	private TextView content;
	private String uid;
	private ImageView cm_header;
	/**
	 * Starts at 0. setIndex overwrites it with no range check against the list size.
	 */
	private int currentIndex=0;//当前被选中的
	private PingLun activity;
	public Handler mhandler;
	private LayoutInflater myinflater;

	int  pos ;
	
	
	/**
	 * Leaves Alist null, so getCount reports 0 and no row is ever requested.
	 */
	public UserShuoShuoItemAdapter() {
		
	}
	public UserShuoShuoItemAdapter(Context context,
			ArrayList<HashMap<String, String>> Alist) {
		super();
		this.context = context;
		this.Alist = Alist;
		 myinflater = LayoutInflater.from(context);
	
	}
	/**
	 * Also keeps uid and the PingLun activity, though getView reads neither.
	 */
	public UserShuoShuoItemAdapter(Context context,
			ArrayList<HashMap<String, String>> Alist,String uid, PingLun activity) {
		super();
		this.context = context;
		this.Alist = Alist;
		this.activity=activity;
		 myinflater = LayoutInflater.from(context);
		this.uid=uid;
	}
	public void setIndex(int index) {
		currentIndex = index;
	}
	public int getCurrent() {
		return currentIndex;
	}
	@Override
	public int getCount() {
		// A null list yields 0 rows, which keeps getView and getItem from being called.
		return Alist == null ? 0 : Alist.size() ;
	}

	@Override
	public Object getItem(int arg0) {
		return Alist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup arg2) {
		LayoutInflater li = LayoutInflater.from(context);
		final HashMap<String, String> map=Alist.get(position);
		// Inflates a fresh row on each call and ignores convertView, so the shared view fields
		// always point at the row just built.
		convertView = li.inflate(R.layout.activity_pinglun_list, null);
		user_name = (TextView) convertView
				.findViewById(R.id.pinglun_list_username);
		content = (TextView) convertView.findViewById(R.id.pinglun_list_pinglun);
		pinglun_time = (TextView) convertView.findViewById(R.id.pinglun_list_time);
		cm_header = (ImageView) convertView.findViewById(R.id.pinglun_list_image);
		
		user_name.setText(map.get("nickname"));
		content.setText(map.get("evaluation"));//关联的文字内容
		pinglun_time.setText(map.get("time"));
		ImageUtil.loadImageByURL(map.get("image"), cm_header, R.drawable.loading, R.drawable.logo_yayi, 320, 300, context);

		return convertView;
	}
	

}
