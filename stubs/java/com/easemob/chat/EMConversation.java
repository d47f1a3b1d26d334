package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK (no registry serves it): the messages exchanged with one user,
 * kept in memory, with the count of those not read yet.
 */
public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String username) {
		this.username = username;
	}

	void addMessage(EMMessage message, boolean unreadMessage) {
		messages.add(message);
		if (unreadMessage) {
			unread++;
		}
	}

	public String getUserName() {
		return username;
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void resetUnreadMsgCount() {
		unread = 0;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
