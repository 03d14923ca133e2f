// Stand-in for the Easemob chat SDK's EMChat (com.easemob.chat): the SDK entry, here only the log-in state.
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().currentUser != null;
	}
}
