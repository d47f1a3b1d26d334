/*
 * Binds each conversation to a msg_item row: the peer's cached display name, the last message
 * text, its time and the unread count. The list is shared with its owner, which must notify this
 * adapter after changing it and must supply only conversations that have a last message.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的消息列表：对方、最后一条消息、时间、未读数
 */
public class MsgAdapter extends BaseAdapter {

	private final List<EMConversation> conversations;
	private final Context context;
	/**
	 * The same ChatUser preferences where ChatActivity caches peer titles, keyed by user id.
	 */
	private final SharedPreferences chatUsers;

	public MsgAdapter(List<EMConversation> conversations, Context context) {
		this.conversations = conversations;
		this.context = context;
		chatUsers = context.getSharedPreferences("ChatUser", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.msg_item, parent, false);
		}
		EMConversation c = conversations.get(position);
		// Not checked for null; the list owner filters out conversations without messages.
		EMMessage last = c.getLastMessage();
		((TextView) view.findViewById(R.id.msg_item_name)).setText(chatUsers.getString(
				c.getUserName(), c.getUserName()));
		((TextView) view.findViewById(R.id.msg_item_content)).setText(last.getBody().getMessage());
		((TextView) view.findViewById(R.id.msg_item_time)).setText(new SimpleDateFormat(
				"MM-dd HH:mm", Locale.CHINA).format(new Date(last.getMsgTime())));
		TextView unread = (TextView) view.findViewById(R.id.msg_item_unread);
		unread.setText(String.valueOf(c.getUnreadMsgCount()));
		// INVISIBLE rather than GONE keeps the badge's space, so rows line up when the count is 0.
		unread.setVisibility(c.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
