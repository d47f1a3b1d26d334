/*
 * Shows posts with a nickname, a relative time, content, an avatar and an optional grid of photos,
 * reusing rows through the ViewHolder kept in each row's tag. For each row, the stored time is
 * parsed with sdf and turned by DateUtil.twoDateDistance2 into a distance from the current date.
 * The count key decides whether the image key is parsed as a JSON array of URLs and wrapped in a
 * ShowImageAdapter for the row's grid.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.MyGridView;
import com.androidquery.AQuery;
import com.valdalio.test.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 意外文字说说，拥有图片
 * 
 *
 */
public class YiwenjiedaAdapter extends BaseAdapter {
	public Context context;

	private LayoutInflater inflater;

	ArrayList<HashMap<String, String>> datas;
	/**
	 * A time string not in this pattern makes parse throw ParseException, which getView catches,
	 * leaving the raw time text on screen.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public YiwenjiedaAdapter(Context context,
			ArrayList<HashMap<String, String>> datas) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);

		this.datas = datas;

	}

	@Override
	public int getCount() {
		
		// A null list reports 0 rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its child
		// views are cached in a ViewHolder; later calls then skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_yiwenjieda, null);
			holder.ivUserhead = (ImageView) convertView.findViewById(R.id.iv_user_head);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.llImages = (LinearLayout) convertView.findViewById(R.id.ll_images);
			holder.gvImages = (MyGridView) convertView.findViewById(R.id.gv_images);
			// The grid is made unpressed, unclickable and disabled only when the row is created.
			// Recycled rows keep these settings.
			holder.gvImages.setPressed(false);
			holder.gvImages.setClickable(false);
			holder.gvImages.setEnabled(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> data = datas.get(position);
		holder.tvNickname.setText(data.get("nickname"));
		String addtime = data.get("time");
		// addtime starts as the raw string, so a ParseException leaves it unchanged and the
		// original time is shown.
		try {
			addtime = DateUtil.twoDateDistance2(sdf.parse(data.get("time")), DateUtil.getCurrentDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tvTime.setText(addtime);
		holder.tvContent.setText(data.get("content"));
		// A new AQuery is created on each call to load userimage into the avatar view.
		AQuery aq = new AQuery(convertView);
		aq.id(holder.ivUserhead).image(data.get("userimage"));
		// count stays 0 when the count key is missing or not a number, since parseInt throws
		// NumberFormatException in both cases; no grid adapter is then set.
		int count = 0;
		try {
			count =Integer.parseInt(data.get("count"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// clear images left over from a recycled row
		holder.gvImages.setAdapter(null);
		if(count>0){
			try {
				JSONArray photos = new JSONArray(data.get("image"));
				// Each array entry becomes a map with the single key "url", so an array of two
				// URLs gives two maps, which is the form ShowImageAdapter receives.
				if(photos!=null && photos.length()>0){
					ArrayList<HashMap<String, String>> images = new ArrayList<HashMap<String,String>>();
					for (int i = 0; i < photos.length(); i++) {
						HashMap<String, String> img = new HashMap<String, String>();
						img.put("url", photos.getString(i));
						images.add(img);
					}
					ShowImageAdapter adapter = new ShowImageAdapter(context, images);
					holder.gvImages.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row. It is stored with setTag and read back
	 * with getTag on reuse.
	 */
	class ViewHolder {
		ImageView ivUserhead;
		TextView tvNickname;
		TextView tvTime;
		TextView tvContent;
		LinearLayout llImages;
		MyGridView gvImages;
	}
}
