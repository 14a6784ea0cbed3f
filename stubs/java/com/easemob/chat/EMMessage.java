// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMMessage): a chat message with its body and
// receiver (text messages only).
package com.easemob.chat;

public class EMMessage {

	public enum Type { TXT }

	private MessageBody body;
	private String to;

	/**
	 * Ignores type; the SDK's message keeps its type.
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage();
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String username) {
		this.to = username;
	}

	String getTo() {
		return to;
	}
}
