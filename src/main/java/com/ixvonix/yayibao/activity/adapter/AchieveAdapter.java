/*
 * Shows a fixed five-row achievement list in which each row pairs a picture with two strings from
 * resource arrays. The level string given at construction decides how many rows get their own
 * picture. getView inflates a fresh row and stores its views in shared fields, and setLevel then
 * writes to the image field that getView set just before the call.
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

public class AchieveAdapter extends BaseAdapter {
	private Context context;
	private ImageView huya_img;
	private String[] huya_achieve;// 虎牙成就
	private String[] huya_do;// 虎牙任务
	private TextView achieve;
	private TextView renwu;
	private String level;
	/**
	 * There is one picture per row, and its length sets getCount, so both string arrays need at
	 * least five entries.
	 */
	private int[] image = new int[] { R.drawable.huya1, R.drawable.huya2,
			R.drawable.huya3, R.drawable.huya4, R.drawable.huya5 };

	public AchieveAdapter(Context context, String levels) {
		this.context = context;
		this.level = levels;
		huya_achieve = context.getResources().getStringArray(R.array.huya_achieve);
		huya_do = context.getResources().getStringArray(R.array.huya_do);
	}

	@Override
	public int getCount() {
		return image.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.my_achieve_item,
				null);
		huya_img = (ImageView) v.findViewById(R.id.huya_img);
		achieve = (TextView) v.findViewById(R.id.huya_achieve);
		renwu = (TextView) v.findViewById(R.id.huya_do);
		
		// level must parse as an integer or valueOf throws; for a value outside 1 to 5 no case
		// runs and the image keeps whatever the layout gives it.
		switch (Integer.valueOf(level)) {
		case 1:
			setLevel(position, 1);
			break;
		case 2:
			setLevel(position, 2);
			break;
		case 3:
			setLevel(position, 3);
			break;
		case 4:
			setLevel(position, 4);
			break;
		case 5:
			setLevel(position, 5);
			break;
		}
		achieve.setText(huya_achieve[position]);
		renwu.setText(huya_do[position]);
		return v;
	}

	/**
	 * Rows below j show their own picture and the rest show huya0; with j = 3, rows 0 to 2 get
	 * huya1 to huya3 and rows 3 and 4 get huya0.
	 */
	private void setLevel(int position, int j) {
		if (position < j) {
			huya_img.setImageResource(image[position]);
		} else {
			huya_img.setImageResource(R.drawable.huya0);
		}
	}
}
