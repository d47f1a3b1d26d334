/*
 * Lists the replies to one of the user's questions, showing each replier's contact, nickname,
 * time, content and avatar, plus a button per row. getView inflates a new row and calls FindId to
 * bind the views into shared fields. It fills them from the row's map and attaches a click
 * listener. That listener passes the row's "id" and "qid" back to the OnButtonCallback given to
 * the constructor.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.valdalio.test.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @category 我的问题中详情
 *
 */
public class MyAskDetailAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> ListData;
	private Context context; // 上下文引用
	/**
	 * Loaded from the myinfo_item string array in the constructor; getView does not read it.
	 */
	private String[] items; // 项目列表数组
	private TextView doc_phone;
	private TextView doc_address;
	private TextView doc_time;
	private TextView doc_idea;

	private ImageView doc_image;

	private Button btnButton;

	/**
	 * Receives the "id" and "qid" values of the row whose button was tapped.
	 */
	public interface OnButtonCallback {

		public void onClick(String id,String qid);
	}

	private OnButtonCallback callback;

	public MyAskDetailAdapter(ArrayList<HashMap<String, String>> ListData,
			Context context, OnButtonCallback callback) {
		// The callback must be non-null, because every button click calls it directly.
		this.callback = callback;
		this.ListData = ListData;
		this.context = context;
		items = context.getResources().getStringArray(R.array.myinfo_item);

	}

	@Override
	public int getCount() {

		// A list size of 0 gives no rows.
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
		View itemLayout = LayoutInflater.from(context).inflate(
				R.layout.activity_myask_list_item, null);
		// FindId has to run before any setText below, since it points the shared view fields at
		// this new row's views.
		FindId(itemLayout);
		final HashMap<String, String> hashMap = ListData.get(position);
		doc_phone.setText("联系方式：" + hashMap.get("phone"));
		doc_address.setText("来自：" +hashMap.get("nickname"));
		doc_time.setText(hashMap.get("time"));
		doc_idea.setText(hashMap.get("content"));

		// The avatar comes from "userimage", using the loading drawable for both drawable
		// arguments, at 320 by 300.
		ImageUtil.loadImageByURL(hashMap.get("userimage"), doc_image,
				R.drawable.loading, R.drawable.loading, 320, 300, context);
		// The listener captures the final hashMap of this position, not the shared fields. Each
		// row's button therefore reports its own row even after later rows are built.
		btnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onClick(hashMap.get("id"),hashMap.get("qid"));
			}
		});
		return itemLayout;
	}

	/**
	 * Rebinds every shared view field to the views inside itemLayout; these ids must exist in
	 * activity_myask_list_item.
	 */
	private void FindId(View itemLayout) {
		doc_phone = (TextView) itemLayout.findViewById(R.id.myask_doc_phone);
		doc_address = (TextView) itemLayout
				.findViewById(R.id.myask_doc_address);
		doc_time = (TextView) itemLayout.findViewById(R.id.myask_doc_time);
		doc_idea = (TextView) itemLayout.findViewById(R.id.myask_doc_idea);
		doc_image = (ImageView) itemLayout.findViewById(R.id.myask_doc_img);
		btnButton = (Button) itemLayout.findViewById(R.id.myask_ok);
	}

}
