/*
 * A bottom popup that shares one hospital, doctor or web page as plain text through the system
 * chooser. The constructor inflates the layout and sends both buttons to onClick. onClick builds
 * the text from the map's Flag and fields only when send is tapped.
 */
package com.ixvonix.yayibao.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvonix.yayibao.R;

import java.util.HashMap;

/**
 * 分享面板：Flag "1" 医院，"2" 医生，"3" 网页；分享经系统的分享选择器发出
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private final Activity mActivity;
	private final HashMap<String, String> map;

	public CustomShareBoard(Activity activity, HashMap<String, String> map) {
		super(activity);
		this.mActivity = activity;
		this.map = map;
		View rootView = LayoutInflater.from(activity).inflate(R.layout.custom_board, null);
		rootView.findViewById(R.id.share_send).setOnClickListener(this);
		rootView.findViewById(R.id.share_cancel).setOnClickListener(this);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setTouchable(true);
	}

	/** 分享的文字：标题、内容和链接 */
	private String text() {
		// Any Flag other than "1" or "2", including a missing one, falls through to the web page
		// branch.
		String flag = map.get("Flag");
		StringBuilder sb = new StringBuilder();
		if ("1".equals(flag)) {
			sb.append(map.get("hospitalname")).append("\n").append(map.get("addr")).append("\n")
					.append(map.get("introduction"));
		} else if ("2".equals(flag)) {
			sb.append(map.get("doc_name")).append("\n").append(map.get("doc_sign"));
		} else {
			sb.append(map.get("title")).append("\n").append(map.get("content")).append("\n").append(map.get("url"));
		}
		// A missing key is appended as the word null; replace removes it and trim drops the
		// newlines left at the ends. For example, Flag "2" with no doc_sign gives "name\nnull" and
		// then "name".
		return sb.toString().replace("null", "").trim();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_send) {
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text());
			mActivity.startActivity(Intent.createChooser(send, "分享到"));
		}
		// Send, cancel and any other click all close the popup.
		dismiss();
	}
}
