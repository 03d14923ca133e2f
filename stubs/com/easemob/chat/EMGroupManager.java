// Stand-in for the Easemob chat SDK's EMGroupManager (com.easemob.chat). No network: the local groups are kept
// in memory; the "server" knows every group id asked for (a new group, unblocked, when none is stored locally).
package com.easemob.chat;

import java.util.Hashtable;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Hashtable<String, EMGroup> groups = new Hashtable<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Groups are kept in memory only, so there is nothing to load. */
	public void loadAllGroups() {
	}

	/** The local group, or null. */
	public EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public EMGroup getGroupFromServer(String groupId) {
		EMGroup group = groups.get(groupId);
		return group != null ? group : new EMGroup(groupId);
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.groupId, group);
	}

	public void blockGroupMessage(String groupId) {
		setBlocked(groupId, true);
	}

	public void unblockGroupMessage(String groupId) {
		setBlocked(groupId, false);
	}

	private void setBlocked(String groupId, boolean blocked) {
		EMGroup group = getGroupFromServer(groupId);
		group.msgBlocked = blocked;
		createOrUpdateLocalGroup(group);
	}
}
