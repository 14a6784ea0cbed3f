// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMGroupManager): the chat groups; the
// stand-in has none, so fetching them only needs a logged-in user.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void getGroupsFromServer() throws EaseMobException {
		if (!EMChatManager.getInstance().isLoggedIn()) {
			throw new EaseMobException("not logged in");
		}
	}
}
