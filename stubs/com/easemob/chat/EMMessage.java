// Stand-in for the Easemob chat SDK's EMMessage (com.easemob.chat): a chat message held in memory, with its
// body, string attributes and the state fields the chat screens read (direct, status, isAcked, ...).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
	public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE }

	public enum ChatType { Chat, GroupChat, ChatRoom }

	public enum Direct { SEND, RECEIVE }

	public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

	private static final AtomicLong ids = new AtomicLong();

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;
	public boolean isDelivered;
	public int progress;
	final Type type;
	final String msgId;
	final long msgTime = System.currentTimeMillis();
	ChatType chatType = ChatType.Chat;
	String from;
	String to;
	MessageBody body;
	boolean listened;
	int error;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		msgId = msgTime + "-" + ids.incrementAndGet();
	}

	/** A message to send, from the user logged in. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().currentUser;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value != null ? value : defaultValue;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	/** Sets the receiver: a user name, or a group id for a group chat. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean isListened() {
		return listened;
	}

	public int getError() {
		return error;
	}
}
