/*
 * Chat screen for one peer, whose id comes from the "userId" extra. initUI caches the peer's title
 * and head-image address in the ChatUser preferences and opens the conversation. ChatAdapter reads
 * the conversation's messages again on every call, so refresh only has to notify the adapter and
 * scroll. An ordered-broadcast receiver registered in regUIEvent takes new messages from the
 * current peer, and the static activityInstance exposes the open screen to other code.
 */
package com.easemob.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.BaseActivity;
import com.valdalio.test.utils.ImageUtil;

import java.util.List;

/**
 * 与医生聊天：显示会话，发送文字消息
 */
public class ChatActivity extends BaseActivity {

	/**
	 * Points at the most recent ChatActivity; onDestroy clears it only if it still points at that
	 * screen.
	 */
	public static ChatActivity activityInstance;
	private String toChatUsername;
	private EMConversation conversation;
	private ListView listView;
	private EditText editText;
	private ChatAdapter adapter;
	private NewMessageReceiver receiver;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		// Key used for the conversation and for the ChatUser preference entries.
		toChatUsername = getIntent().getStringExtra("userId");
		// 记下对方的昵称与头像，从消息列表进来时用
		SharedPreferences chatUsers = getSharedPreferences("ChatUser", MODE_PRIVATE);
		String title = getIntent().getStringExtra("title");
		String head = getIntent().getStringExtra("userHead");
		// Only a non-empty title overwrites the cache. Opening the screen without a title, for
		// example from the message list, reuses what was stored before.
		if (title != null && title.length() > 0) {
			chatUsers.edit().putString(toChatUsername, title).putString(toChatUsername + "_head", head)
					.commit();
		}
		// Falls back to the raw user id when no title has ever been cached.
		setTitle(chatUsers.getString(toChatUsername, toChatUsername));
		// The intent's head value is used only when nothing is cached under userId + "_head".
		head = chatUsers.getString(toChatUsername + "_head", head);
		if (head != null && head.length() > 0) {
			ImageUtil.loadImageByURL(head, getImageView(R.id.chat_head), R.drawable.loading,
					R.drawable.logo_yayi, 80, 80, this);
		}
		listView = getListView(R.id.chat_list);
		editText = getEditText(R.id.chat_input);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the chat marks the whole conversation as read.
		conversation.resetUnreadMsgCount();
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		// Scrolls to the newest message, which is the last item in the list.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void regUIEvent() {
		getButton(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		receiver = new NewMessageReceiver();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 2 lets this receiver see the ordered broadcast before lower-priority receivers,
		// so abortBroadcast can stop them.
		filter.setPriority(2);
		registerReceiver(receiver, filter);
	}

	@Override
	public void undateUI(Message msg) {
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	private void send() {
		String content = getEditTextString(editText);
		// getEditTextString's result is checked only for zero length.
		if (content.length() == 0) {
			showToatWithShort("请输入消息内容");
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// Only failures are reported; success and progress are ignored.
				showToatWithShort("发送失败：" + message);
			}
		});
		// The input is cleared and the list refreshed at once, without waiting for the send
		// callback.
		editText.setText("");
		refresh();
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		// Scrolls so the newest message is in view after each change.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// A newer ChatActivity may already have replaced the static reference; only our own
		// reference is cleared.
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	/** 正在聊天的对方发来的消息由本页显示 */
	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Messages from other users pass through untouched to lower-priority receivers.
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				// Consumes the broadcast so lower-priority receivers never handle a message
				// already shown here.
				abortBroadcast();
				// The message is read on this screen, so the unread count is reset again.
				conversation.resetUnreadMsgCount();
				refresh();
			}
		}
	}

	private class ChatAdapter extends BaseAdapter {

		/**
		 * Asks the conversation each time instead of copying, so the adapter always shows the
		 * current message list.
		 */
		private List<EMMessage> messages() {
			return conversation.getAllMessages();
		}

		@Override
		public int getCount() {
			return messages().size();
		}

		@Override
		public Object getItem(int position) {
			return messages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The root of chat_item must be a LinearLayout, because getView casts it to set
				// the gravity.
				convertView = inflater.inflate(R.layout.chat_item, parent, false);
			}
			EMMessage message = messages().get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.chat_item_content);
			tv.setText(message.getBody().getMessage());
			// Sent messages are right-aligned with the main colour; received ones are left-aligned
			// on white.
			boolean mine = message.direct == EMMessage.Direct.SEND;
			tv.setBackgroundResource(mine ? R.color.main_color : R.color.white);
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			return convertView;
		}
	}
}
