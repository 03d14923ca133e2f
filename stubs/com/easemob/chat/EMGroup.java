// Stand-in for the Easemob chat SDK's EMGroup (com.easemob.chat): a chat group and whether its messages are blocked.
package com.easemob.chat;

public class EMGroup {
	final String groupId;
	boolean msgBlocked;

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public boolean isMsgBlocked() {
		return msgBlocked;
	}
}
