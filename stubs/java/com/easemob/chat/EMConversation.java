// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMConversation): the messages of one
// one-to-one conversation, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public List<EMMessage> getAllMessages() {
		synchronized (messages) {
			return new ArrayList<EMMessage>(messages);
		}
	}

	void addMessage(EMMessage message) {
		synchronized (messages) {
			messages.add(message);
		}
	}
}
