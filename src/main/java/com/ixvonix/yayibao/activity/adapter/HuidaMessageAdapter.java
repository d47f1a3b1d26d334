/*
 * Shows a message thread from a list of maps, in which each map's dir entry picks how its row
 * looks. A zan row shows only a bar with its count, a left row shows the from bubble with a
 * clickable icon, and any other value shows the to bubble. Rows are recycled through a ViewHolder
 * kept in the view's tag, so every branch hides the sections it doesn't use. Non-zan rows show a
 * relative time header on the first row and wherever DateUtil says the gap from the row above
 * calls for one. Zan taps go to the caller's OnButtonCallback.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityDocInfo;
import com.ixvonix.yayibao.activity.interfacepage.OnButtonCallback;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.ixvonix.yayibao.util.GetHospitalData;
import com.ixvonix.yayibao.util.PreferenceUtil;
import com.androidquery.AQuery;
import com.valdalio.test.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;


public class HuidaMessageAdapter extends BaseAdapter {
	/**
	 * Kept by reference; every map needs dir, non-zan maps need time, content and image, and left
	 * maps also need type and fid.
	 */
	private ArrayList<HashMap<String, String>> datas;
	private OnButtonCallback callback;
	private LayoutInflater inflater;
	public Context context;
	private AQuery aq;
	private AppProgressDialog pd;

	private String fristDate = "";
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public HuidaMessageAdapter(Context context,
			ArrayList<HashMap<String, String>> datas, OnButtonCallback callBack) {
		this.context = context;
		aq = new AQuery(context);
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.callback = callBack;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// Only a new row gets its views looked up; a recycled row brings its holder back from the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_message, null);
			viewHolder.llFrom = (RelativeLayout) convertView
					.findViewById(R.id.ll_from);
			viewHolder.ll_zan = (LinearLayout) convertView.findViewById(R.id.wenwen_zan);
			viewHolder.llTo = (RelativeLayout) convertView.findViewById(R.id.ll_to);
			viewHolder.tvDateTime = (TextView) convertView
					.findViewById(R.id.tv_date_time);
			viewHolder.tv_zan = (TextView) convertView.findViewById(R.id.zan_num);
			viewHolder.tvMessageFrom = (TextView) convertView
					.findViewById(R.id.tv_message_from);
			viewHolder.tvMessageTo = (TextView) convertView
					.findViewById(R.id.tv_message_to);
			viewHolder.ivIconFrom = (ImageView) convertView
					.findViewById(R.id.iv_user_icon_from);
			viewHolder.ivIconTo = (ImageView) convertView
					.findViewById(R.id.iv_user_icon_to);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// A fresh AQuery bound to this row, used for its texts and images and handed on to the
		// hospital loader.
		final AQuery aq = new AQuery(convertView);
		final HashMap<String, String> map = datas.get(position);
		// A zan row hides both bubbles and the time header so nothing left over from a recycled
		// message row stays visible.
		if(map.get("dir").equals("zan")){
			viewHolder.ll_zan.setVisibility(View.VISIBLE);
			viewHolder.tv_zan.setText(map.get("zan"));
			viewHolder.llTo.setVisibility(View.GONE);
			viewHolder.llFrom.setVisibility(View.GONE);
			viewHolder.tvDateTime.setVisibility(View.GONE);
			viewHolder.ll_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A stored 1 under the message id marks it done, so the callback runs once per
					// id and later taps only show a toast.
					if (!PreferenceUtil.getStringValue(context, map.get("id"))
							.equals("1")) {
						callback.onClick(map.get("id"));
						PreferenceUtil.setStringValue(context, map.get("id"), "1");
					} else {
						Toast.makeText(context, "已赞", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			// The header always shows on the first row; on later rows it shows only when
			// isTwoDateDistanceForTime, given the previous time, this time and 3, returns true.
			if (position != 0) {
				Date previousTime = DateUtil.parseDateWithString(datas.get(position - 1)
						.get("time"), "yyyy-MM-dd HH:mm:ss");
				Date date = DateUtil.parseDateWithString(map.get("time"),
						"yyyy-MM-dd HH:mm:ss");
				boolean NewTime = DateUtil.isTwoDateDistanceForTime(previousTime,
						date, 3);
				if (NewTime) {
					viewHolder.tvDateTime.setVisibility(View.VISIBLE);
					// The header text is DateUtil's description of the span between this message's
					// time and now.
					aq.id(viewHolder.tvDateTime).text(
							DateUtil.twoDateDistance2(
									DateUtil.parseDateWithString(map.get("time"),
											"yyyy-MM-dd HH:mm:ss"), DateUtil.getCurrentDate()));
				} else {
					viewHolder.tvDateTime.setVisibility(View.GONE);
				}
			} else {
				viewHolder.tvDateTime.setVisibility(View.VISIBLE);
				aq.id(viewHolder.tvDateTime).text(
						DateUtil
								.twoDateDistance2(DateUtil.parseDateWithString(map
										.get("time"), "yyyy-MM-dd HH:mm:ss"), DateUtil.getCurrentDate()));
			}
	
			// Only left rows get an icon click handler; any other dir value falls through to the
			// to bubble.
			if (map.get("dir").equals("left")) {
				viewHolder.llTo.setVisibility(View.GONE);
				viewHolder.llFrom.setVisibility(View.VISIBLE);
				viewHolder.ll_zan.setVisibility(View.GONE);
				aq.id(viewHolder.tvMessageFrom).text(map.get("content"));
				aq.id(viewHolder.ivIconFrom).image(map.get("image"), false, true, 60, R.drawable.logo_yayi);
				viewHolder.ivIconFrom.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// type 0 opens ActivityDocInfo with fid passed as did, type 1 loads
							// the hospital with that fid, and any other type does nothing.
							if(map.get("type").equals("0")){
								context.startActivity(new Intent(context, ActivityDocInfo.class).putExtra("did", map.get("fid")));
							}else if(map.get("type").equals("1")){
								// Each tap builds its own progress dialog and stores it in the
								// shared pd field.
								pd = new AppProgressDialog(context);
								new GetHospitalData(pd, aq, map.get("fid"), context).LoadData();
							}
						}
					});
			} else {
				viewHolder.ll_zan.setVisibility(View.GONE);
				viewHolder.llTo.setVisibility(View.VISIBLE);
				viewHolder.llFrom.setVisibility(View.GONE);
				aq.id(viewHolder.tvMessageTo).text(map.get("content"));
				aq.id(viewHolder.ivIconTo).image(map.get("image"), false, true, 60, R.drawable.logo_yayi);
			}
		}
		return convertView;
	}
	
	/**
	 * Loads one hospital by hid and opens its detail screen on success.
	 */
	public void LoadData(String hid) {
		// Uses the adapter-wide AQuery from the constructor, unlike the icon tap, which passes the
		// row's own.
		new GetHospitalData(new AppProgressDialog(context), aq, hid, context).LoadData();
	}
	/**
	 * Holds one row's looked-up views so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		private RelativeLayout llFrom;
		private RelativeLayout llTo;
		private TextView tvDateTime;
		private LinearLayout ll_zan;
		private TextView tv_zan;
		private TextView tvMessageFrom;
		private TextView tvMessageTo;
		private ImageView ivIconFrom;
		private ImageView ivIconTo;
	}
}
