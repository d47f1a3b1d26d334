/*
 * Tests the chat screen and the message list. Before each test it clears the screens' static
 * instances and logs a user into both the app and chat; receive injects an incoming text from a
 * fixed doctor id. One test sends a message and gets a reply while the chat is open. The other
 * receives with only home and the message list open, and follows the unread count until the chat
 * is opened.
 */
package com.ixvonix.yayibao.account;

import static com.ixvonix.yayibao.account.AccountTest.next;
import static com.ixvonix.yayibao.account.AccountTest.open;
import static com.ixvonix.yayibao.account.AccountTest.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.activity.ChatActivity;
import com.ixvonix.yayibao.AppTest;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityMessage;
import com.ixvonix.yayibao.activity.ActivityShouYe;

import org.junit.Before;
import org.junit.Test;

/** Chat with a doctor and my messages, through the chat stand-in. */
public class ChatTest extends AppTest {

	private static final String DOCTOR = "13900000000d";

	@Before
	public void chatLogin() throws Exception {
		// Reset so that the instance read later in a test is the one that test opened.
		ChatActivity.activityInstance = null;
		ActivityMessage.instance = null;
		login();
		// Logs out first so the login below starts without an old session.
		EMChatManager.getInstance().logout();
		EMChatManager.getInstance().login("13800138000u", "pw", new com.easemob.EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int p, String s) {
			}

			public void onError(int c, String m) {
			}
		});
	}

	private void receive(String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(DOCTOR);
		m.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().receiveMessage(app(), m);
	}

	@Test
	public void chatSendsTypedMessageOnly() {
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", DOCTOR).putExtra("title", "王医生")
				.putExtra("userHead", ""));
		assertEquals("王医生", text(chat, R.id.tv_title));
		assertEquals(DOCTOR, ChatActivity.activityInstance.getToChatUsername());
		// An empty input sends nothing and only shows a prompt toast.
		click(chat, R.id.chat_send);
		assertEquals("请输入消息内容", toast());
		type(chat, R.id.chat_input, "牙疼怎么办");
		click(chat, R.id.chat_send);
		ListView lines = (ListView) chat.findViewById(R.id.chat_list);
		// The sent line is listed at once, with no looper wait, and the input is cleared.
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("牙疼怎么办", shown(lines, 0, R.id.chat_item_content).getText().toString());
		assertEquals("", text(chat, R.id.chat_input));

		receive("多喝水"); // shown here, not counted as unread
		// Incoming messages reach the list through the main looper, hence the wait for the second
		// line.
		idleUntil(() -> lines.getAdapter().getCount() == 2);
		ListView convs = (ListView) open(ActivityMessage.class, new Intent()).findViewById(R.id.msg_listview);
		assertEquals("多喝水", shown(convs, 0, R.id.msg_item_content).getText().toString());
		// The hidden state of the unread badge is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, shown(convs, 0, R.id.msg_item_unread).getVisibility());
	}

	/** a text of row i as the list draws it */
	private static TextView shown(ListView list, int i, int id) {
		// Binds a fresh row with no recycled view, so the text reflects the adapter's current
		// data.
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
	}

	@Test
	public void messagesListConversationsAndFollowNewMessages() {
		ActivityShouYe home = open(ActivityShouYe.class, new Intent());
		ActivityMessage msgs = open(ActivityMessage.class, new Intent());
		ListView list = (ListView) msgs.findViewById(R.id.msg_listview);
		// The list is empty before anything arrives.
		assertEquals(0, list.getAdapter().getCount());

		receive("记得复诊");
		idleUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("记得复诊", shown(list, 0, R.id.msg_item_content).getText().toString());
		assertEquals("1", shown(list, 0, R.id.msg_item_unread).getText().toString());
		// Home's message count follows the same incoming message.
		assertEquals("1", text(home, R.id.shuoye_msgnum));
		assertEquals(View.VISIBLE, home.findViewById(R.id.shuoye_msgnum).getVisibility());

		// The row bound before the click is passed as the clicked view.
		list.performItemClick(row, 0, 0);
		Intent chat = next(msgs, ChatActivity.class);
		assertEquals(DOCTOR, chat.getStringExtra("userId"));
		open(ChatActivity.class, chat);
		// Opening the chat with that user marks the conversation read, which hides the badge.
		assertEquals(View.INVISIBLE, shown(list, 0, R.id.msg_item_unread).getVisibility());
	}
}
