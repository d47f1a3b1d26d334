package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK (no registry serves it): the contact list, here the users the
 * logged-in account has conversations with.
 */
public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() throws Exception {
		return new ArrayList<String>(EMChatManager.getInstance().getAllConversations().keySet());
	}
}
