/*
 * Loads the URL passed in the "data" extra map into a WebView and offers share, consult and retake
 * actions. initUI reads the url, the titles and the share fields from the map. An s_title of
 * "自检结果" shows the web_line bar and hides the right-hand button, and any other value does the
 * reverse. fenxiang builds the share payload from the fields initUI stored, so it depends on
 * initUI having run.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.share.CustomShareBoard;
import com.ixvonix.yayibao.util.PreferenceUtil;

import java.util.HashMap;

/**
 * 网页显示
 */
public class ActivityWebView extends BaseActivity {

	/**
	 * 控件
	 */
	private WebView webView;
	private String s_url;
	private String s_title;
	private HashMap<String, String> map = new HashMap<String, String>();
	private String title;
	private String content;
	private String thumb;
	private String image;
	private LinearLayout line;
	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_webview);
		line = (LinearLayout) findViewById(R.id.web_line);
		// Callers may leave out keys such as s_title, content, thumb or image, and the matching
		// fields then stay null; ActivityToothDeltail, for example, sends only url and title.
		map = (HashMap<String, String>) getIntent().getSerializableExtra("data");
		s_url = map.get("url");
		s_title = map.get("s_title");
		title = map.get("title");
		content = map.get("content");
		thumb = map.get("thumb");
		image = map.get("image");
		if("自检结果".equals(s_title)){
			line.setVisibility(View.VISIBLE);
			aq.id(R.id.ll_right).visibility(View.GONE);
		}else {
			line.setVisibility(View.GONE);
			aq.id(R.id.ll_right).visibility(View.VISIBLE);
		}
		// A page opened without one of the two (symptoms, the banner, the self-check result) shows
		// the other alone.
		setTitle(s_title == null ? title : title == null ? s_title : s_title+"-"+title);
		webView = (WebView) findViewById(R.id.web_webView);
		webView.loadUrl(s_url);
	}

	@Override
	public void regUIEvent() {

	}
	
	public void zixun(View v){
		startActivity(new Intent(ActivityWebView.this, ActivityZiXunGroup.class));
		finish();
	}
	
	public void fenxiang(View v) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title",  s_title+"分享"+"--"+title);
		map.put("content", content);
		map.put("img", image);
		map.put("url", s_url);
		map.put("Flag", "3");
		CustomShareBoard shareBoard = new CustomShareBoard(
				ActivityWebView.this, map);
		shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
				0, 0);
	}

	public void again(View v) {
		// Clears the stored "zijian_wenjuan" preference before reopening the questionnaire with
		// Flag "1", and finish removes this page so Back does not return to the old result.
		PreferenceUtil.setStringValue(getApplicationContext(), "zijian_wenjuan", "");
		startActivity(new Intent(ActivityWebView.this,
				ActivityZiJianWenJuan.class).putExtra("Flag", "1"));
		finish();
	}

}
