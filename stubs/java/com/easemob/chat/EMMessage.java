package com.easemob.chat;

import java.util.UUID;

/**
 * Stand-in for the Easemob chat SDK (no registry serves it): one text chat message, sent or received.
 */
public class EMMessage {

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	/**
	 * No setter exists here, so every message stays Chat and receiveMessage always files it under
	 * its sender; the SDK's EMMessage lets the chat type be set to GroupChat.
	 */
	private ChatType chatType = ChatType.Chat;
	private String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
	private String from;
	private String to;
	private TextMessageBody body;

	private EMMessage(Direct direct) {
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(Direct.SEND);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage(Direct.RECEIVE);
		m.to = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	/** 接收方（单聊为对方用户名，群聊为群 id） */
	public void setReceipt(String to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
