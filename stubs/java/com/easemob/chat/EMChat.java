// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChat): whether the chat user is logged in
// (DemoHXSDKHelper.isLogined), read from the in-memory EMChatManager.
package com.easemob.chat;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
