// Stand-in for the Easemob chat SDK's EMChatManager (com.easemob.chat). No network: conversations live in
// memory, log-in succeeds for any user, and a sent message is stored in the conversation of its receiver
// (so the chat screens show it) and marked sent. Callbacks run on the calling thread before the call returns.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
	}

	/** The conversation with a user or group, made when there is none yet. */
	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation(username);
				conversations.put(username, conversation);
			}
			return conversation;
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
		return conversations.remove(username) != null;
	}

	/** Conversations are kept in memory only, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public void resetAllUnreadMsgCount() {
		for (EMConversation conversation : conversations.values()) {
			conversation.markAllMessagesAsRead();
		}
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (message.getTo() == null) {
			message.status = EMMessage.Status.FAIL;
			callback.onError(-1, "no receiver");
			return;
		}
		getConversation(message.getTo()).addMessage(message);
		message.status = EMMessage.Status.SUCCESS;
		message.progress = 100;
		callback.onSuccess();
	}

	/** A read receipt goes to the sender; with no network here there is no one to tell. */
	public void ackMessageRead(String from, String msgId) {
	}

	public void setMessageListened(EMMessage message) {
		message.listened = true;
	}

	/** Would fetch the message's attachment again; the stand-in has no server to fetch from. */
	public void asyncFetchMessage(EMMessage message) {
	}
}
