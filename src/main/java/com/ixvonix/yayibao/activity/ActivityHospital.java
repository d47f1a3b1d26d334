/*
 * Opens the hospital info layout and requests hospital details by the "hid" extra; the reply is
 * only printed to standard output, and nothing is shown on screen.
 */
package com.ixvonix.yayibao.activity;

import android.os.Message;

import com.ixvonix.yayibao.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;

import org.json.JSONObject;

public class ActivityHospital extends BaseActivity {
	private String hid = "";

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_hospital_info);
		setTitle("医院信息");

		hid = getIntent().getStringExtra("hid");
		// If the extra is missing, hid is null and is joined into the query as the text "null".
		loadData();
	}

	@Override
	public void regUIEvent() {

	}

	public void loadData() {
		// aq is created here rather than in initUI, so loadData must run before any other use of
		// it in this class.
		aq = new AQuery(this);
		String url = StringUtils.urlString1() + "new/tooth_id?" + "hid=" + hid;
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object != null) {
					try {
						System.out.println("hinfo" + object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
