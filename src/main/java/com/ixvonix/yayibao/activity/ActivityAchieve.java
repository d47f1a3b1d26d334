/*
 * Works out the user's achievement level from the reminder records in ShareData and passes it to
 * AchieveAdapter.
 */
package com.ixvonix.yayibao.activity;

import android.os.Message;
import android.widget.ListView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.AchieveAdapter;
import com.ixvonix.yayibao.activity.alarm.ShareData;

import java.util.HashMap;

/**
 * 我的成就：等级为刷牙助理中开着的提醒数，最多 5 级
 */
public class ActivityAchieve extends BaseActivity {

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_achieve);
		setTitle("我的成就");
	}

	@Override
	public void regUIEvent() {
		int level = 0;
		// Each record whose "statu" is "1" adds one level.
		for (HashMap<String, String> map : ShareData.GetDBRiCheng2()) {
			if ("1".equals(map.get("statu"))) {
				level++;
			}
		}
		ListView list = (ListView) findViewById(R.id.achieve_list);
		// The count is capped at 5 and passed as a string; for example, 7 active reminders give
		// "5".
		list.setAdapter(new AchieveAdapter(this, String.valueOf(Math.min(level, 5))));
	}
}
