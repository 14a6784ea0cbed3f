// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChatManager): an in-memory chat service
// that logs a user in on a worker thread, as the SDK does.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String user, final String pwd, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any non-empty name and password log in, and only null or empty ones fail with
				// code -1; the real SDK checks them against its server.
				if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
					callback.onError(-1, "invalid user name or password");
					return;
				}
				currentUser = user;
				callback.onSuccess();
			}
		}).start();
	}

	/** Ends the chat login (DemoApplication.logout). */
	public void logout() {
		currentUser = null;
	}

	boolean isLoggedIn() {
		return currentUser != null;
	}

	/** Loads the local conversations: the stand-in keeps none on disk. */
	public void loadAllConversations() {
	}

	private final java.util.Map<String, EMConversation> conversations = new java.util.HashMap<String, EMConversation>();

	/** The conversation with USERNAME, made empty on first use. */
	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation c = conversations.get(username);
			if (c == null) {
				c = new EMConversation();
				conversations.put(username, c);
			}
			return c;
		}
	}

	/** "Sends" the message: the stand-in only keeps it in the receiver's conversation. */
	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
	}
}
