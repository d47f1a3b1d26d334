package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK (no registry serves it): group chats; this stand-in has none.
 */
public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public List<String> getGroupsFromServer() throws Exception {
		return new ArrayList<String>();
	}
}
