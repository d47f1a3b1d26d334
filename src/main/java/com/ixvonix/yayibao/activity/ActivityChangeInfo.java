/*
 * Profile editor: the user taps a row of MyInfoAdapter to change one field. edit picks a choice
 * dialog for sex and a text dialog for the other fields. save sends the full profile to
 * modify_user, with the changed value replacing the stored one. Only a status of "1" in the reply
 * writes the new value to the UserInfo preferences and rebuilds the list so it shows the change.
 */
package com.ixvonix.yayibao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.MyInfoAdapter;
import com.ixvonix.yayibao.util.PreferenceUtil;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改资料：点一行修改签名、昵称、姓名或性别，改后即保存到服务器
 */
public class ActivityChangeInfo extends BaseActivity {

	/** 与 R.array.myinfo_item 的行对应的 UserInfo 键，手机号不可改 */
	private static final String[] KEYS = { "sign", "nickname", null, "name", "sex" };
	private ListView listView;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_change_info);
		setTitle("修改资料");
		listView = getListView(R.id.changeinfo_list);
		listView.setAdapter(new MyInfoAdapter(this));
	}

	@Override
	public void regUIEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit(position);
			}
		});
	}

	private void edit(int position) {
		// Rows past the end of KEYS, or with a null key such as the phone row, cannot be edited.
		final String key = position < KEYS.length ? KEYS[position] : null;
		if (key == null) {
			showToatWithShort("该项不能修改");
			return;
		}
		// Relies on the rows of R.array.myinfo_item being in the same order as KEYS.
		String label = getResources().getStringArray(R.array.myinfo_item)[position];
		if (key.equals("sex")) {
			new AlertDialog.Builder(this).setTitle(label)
					.setItems(new String[] { "男", "女" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The first choice, 男, is saved as "1" and the second, 女, as "0".
							save(key, which == 0 ? "1" : "0");
						}
					}).show();
			return;
		}
		final EditText input = new EditText(this);
		// Prefills the dialog with the current stored value.
		input.setText(getUsershare(key));
		new AlertDialog.Builder(this).setTitle(label).setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leading and trailing spaces are trimmed; an empty string is still sent.
						save(key, input.getText().toString().trim());
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 把改后的资料整份提交 */
	private void save(final String key, final String value) {
		Map<String, Object> params = new HashMap<String, Object>();
		// uid is taken from the stored session_id value.
		params.put("uid", getUsershare("session_id"));
		// All four editable fields are sent each time, using the values from getUsershare.
		for (String k : new String[] { "sign", "sex", "name", "nickname" }) {
			params.put(k, getUsershare(k));
		}
		// Put last, so the new value overwrites the stored one for the edited field.
		params.put(key, value);
		showProgressDialog("正在保存……", true);
		aq.ajax(StringUtils.urlString() + "modify_user", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						dimissProgressDialog();
						// A null JSON means the request or parsing failed.
						if (json == null) {
							showToatWithShort("网络错误，请重试！");
						} else if ("1".equals(json.optString("status"))) {
							SharedPreferences shared = getSharedPreferences("UserInfo", MODE_PRIVATE);
							// The local copy changes only after the server confirms, so a failed
							// save leaves the screen as it was.
							shared.edit().putString(key, value).commit();
							if (key.equals("nickname")) {
								// The nickname is also copied into PreferenceUtil, so code reading
								// it there sees the change.
								PreferenceUtil.setStringValue(getApplicationContext(), "nickname", value);
							}
							showToatWithShort("修改成功");
							// A new adapter makes the list read the saved values again.
							listView.setAdapter(new MyInfoAdapter(ActivityChangeInfo.this));
						} else {
							showToatWithShort(json.optString("info"));
						}
					}
				});
	}

	@Override
	public void back(View view) {
		// Going back opens ActivityMyInfo again and closes this screen instead of simply popping
		// back.
		startActivity(new Intent(this, ActivityMyInfo.class));
		finish();
	}
}
