/*
 * Shows the user's profile as label/value rows. The labels come from the myinfo_item string array,
 * and the values are read once, in the constructor, from the "UserInfo" and "location" shared
 * preferences. Row i pairs items[i] with infos[i], so the two arrays are matched by index. Values
 * are not reread after construction, so later preference changes appear only in a new adapter.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.yayibao.R;

/**
 * 
 * @category 个人资料
 *
 */
public class MyInfoAdapter extends BaseAdapter {

	private Context context; // 上下文引用
	private String[] items; // 项目列表数组
	/**
	 * These six entries are all replaced in the constructor. Their count caps the rows:
	 * myinfo_item must have at most six entries, or getView indexes past the end.
	 */
	private String[] infos = { "爱自己就要爱健康", "护牙圣手", "138300****9", "SMART", "男",
			"武汉" }; // 项目列表数组
	private SharedPreferences shared;

	/**
	 * 实例化对象
	 * 
	 * @param context
	 */
	public MyInfoAdapter(Context context) {
		this.context = context;
		items = context.getResources().getStringArray(R.array.myinfo_item);
		shared = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The slot order is sign, nickname, phone, name, sex, location, and it must match the
		// order of labels in myinfo_item. A missing preference stores null.
		infos[0] = shared.getString("sign", null);
		infos[1] = shared.getString("nickname", null);
		infos[2] = shared.getString("phone", null);
		infos[3] = shared.getString("name", null);
		// Only the exact string "0" gives 女. Any other value, including a missing key, gives 男.
		if ("0".equals(shared.getString("sex", null))) {
			infos[4] = "女";
		} else {
			infos[4] = "男";
		}
		infos[5] = context.getSharedPreferences("location", Context.MODE_PRIVATE).getString("weizhi", null);
	}

	// 返回集合的ListView的Item条数
	@Override
	public int getCount() {
		// The row count follows the label array, not infos, so it sets which infos slots are
		// shown.
		return items.length;
	}

	// 获取集合选项的位置
	@Override
	public Object getItem(int position) {
		return position;
	}

	// 获取当前条目的ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 将显示项目返回View，对ListView的Item加载界面
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated on every call, and the view passed in for reuse is ignored.
		View itemLayout = LayoutInflater.from(context).inflate(
				R.layout.activity_myinfo_listitem, null);
		TextView item = (TextView) itemLayout.findViewById(R.id.myinfo_item);
		item.setText(items[position]);
		TextView info = (TextView) itemLayout.findViewById(R.id.myinfo_myinfo);
		info.setText(infos[position]);
		return itemLayout;
	}

}
