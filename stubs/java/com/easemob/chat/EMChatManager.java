package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Easemob chat SDK (no registry serves it): an in-process chat service. Accounts
 * are created and logged into here (any password is taken), sent messages are kept per conversation,
 * and a message handed in by {@link #receiveMessage} is stored, counted as unread and announced by the
 * ordered new-message broadcast (extras "from", "msgid"), as the SDK does for a message from its server.
 */
public class EMChatManager {

	private static EMChatManager instance;

	private final Set<String> accounts = new HashSet<String>();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private String currentUser;
	private String currentUserNick;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws Exception {
		if (!accounts.add(username)) {
			throw new Exception("conflict: user " + username + " already exists");
		}
	}

	/**
	 * The password is ignored and onSuccess runs at once on the caller's thread, whereas the SDK
	 * logs in against its server and calls back from a worker thread.
	 */
	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			if (!username.equals(currentUser)) {
				conversations.clear();
				messages.clear();
			}
			currentUser = username;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
		currentUserNick = null;
		conversations.clear();
		messages.clear();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public boolean updateCurrentUserNick(String nick) {
		if (currentUser == null || nick == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg.chat";
	}

	public synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : conversations.values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation(username);
			conversations.put(username, c);
		}
		return c;
	}

	/**
	 * The message is stored and success reported synchronously, and nothing leaves the process,
	 * unlike the SDK's asynchronous network send.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null) {
				callback.onError(-1, "not logged in");
				return;
			}
			messages.put(message.getMsgId(), message);
			getConversation(message.getTo()).addMessage(message, false);
		}
		callback.onSuccess();
	}

	/** 收到一条消息：存入会话、计未读，并发出新消息有序广播 */
	public void receiveMessage(Context context, EMMessage message) {
		synchronized (this) {
			String peer = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
			messages.put(message.getMsgId(), message);
			getConversation(peer).addMessage(message, true);
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("msgid", message.getMsgId());
		context.sendOrderedBroadcast(intent, null);
	}
}
