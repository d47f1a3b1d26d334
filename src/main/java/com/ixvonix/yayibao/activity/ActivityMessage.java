/*
 * Lists chat conversations, newest first, through a MsgAdapter that shares this screen's
 * conversations list. update refills that list in place and notifies the adapter, so the adapter
 * never needs a new list. A tap opens ChatActivity with the peer's title and head image read from
 * the ChatUser preferences. The static instance lets other screens trigger update while this
 * screen is open.
 */
package com.ixvonix.yayibao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.MsgAdapter;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.activity.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我的消息：聊天会话列表
 */
public class ActivityMessage extends BaseActivity {

	/** 正在显示的消息页，首页收到新消息时刷新它 */
	public static ActivityMessage instance;
	private ListView listView;
	/**
	 * Set in the constructor, so initUI can hand it to MsgAdapter.
	 */
	private Context context;
	/**
	 * The same list object is passed to MsgAdapter, so the adapter must be notified after every
	 * change to it.
	 */
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private MsgAdapter msgAdapter;

	/**
	 * context refers to this activity itself, and it is passed to MsgAdapter.
	 */
	public ActivityMessage() {
		this.context = this;
	}

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_msg);
		setTitle("我的消息");
		// Published in initUI and cleared in onDestroy only if it still points at this screen.
		instance = this;
		listView = (ListView) findViewById(R.id.msg_listview);
		msgAdapter = new MsgAdapter(conversations, context);
		listView.setAdapter(msgAdapter);
	}

	@Override
	public void regUIEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match the sorted list because the adapter reads this same list.
				String userId = conversations.get(position).getUserName();
				SharedPreferences chatUsers = getSharedPreferences("ChatUser", MODE_PRIVATE);
				// A missing title falls back to the user id; a missing head falls back to "".
				startActivity(new Intent(context, ChatActivity.class).putExtra("userId", userId)
						.putExtra("title", chatUsers.getString(userId, userId))
						.putExtra("userHead", chatUsers.getString(userId + "_head", "")));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so counts changed in ChatActivity show up.
		update();
	}

	/** 重新读取会话（最新的在前） */
	public void update() {
		conversations.clear();
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are skipped; MsgAdapter and the sort both read the
			// last message.
			if (c.getLastMessage() != null) {
				conversations.add(c);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Arguments are in reverse order for a descending sort: times 200 and 100 put the
				// 200 conversation first. Long.compare avoids the overflow of subtracting.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		msgAdapter.notifyDataSetChanged();
		// The empty view shows only when no conversation has a message.
		findViewById(R.id.msg_empty).setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
