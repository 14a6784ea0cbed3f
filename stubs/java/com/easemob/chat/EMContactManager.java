// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMContactManager): the contacts of the
// logged-in chat user, held in memory (none at first).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private final List<String> contacts = new ArrayList<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	/**
	 * Always empty here; the SDK fetches contacts from its server.
	 */
	public List<String> getContactUserNames() throws EaseMobException {
		synchronized (contacts) {
			return new ArrayList<String>(contacts);
		}
	}
}
