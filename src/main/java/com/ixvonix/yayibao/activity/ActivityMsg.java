package com.ixvonix.yayibao.activity;

import android.content.Context;
import android.os.Message;
import android.widget.ListView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.MsgAdapter;

public class ActivityMsg extends BaseActivity {

	private ListView listView;
	private Context context;

	/**
	 * context refers to this activity itself, and it is passed to MsgAdapter.
	 */
	public ActivityMsg() {
		this.context = this;
	}

	private String[] kind;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		listView = (ListView) findViewById(R.id.msg_listview);
		MsgAdapter msgAdapter = new MsgAdapter(kind, context);
		listView.setAdapter(msgAdapter);
	}

	@Override
	public void regUIEvent() {
	}
}
