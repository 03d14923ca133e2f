// Stand-in for the Easemob demo app's UserDao (com.easemob.chatuidemo.db): the saved contacts, kept in memory
// (by user name) instead of a database.
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDao {
	private static final Map<String, User> contacts = new ConcurrentHashMap<String, User>();

	public UserDao(Context context) {
	}

	public void saveContactList(List<User> users) {
		for (User user : users) {
			contacts.put(user.getUsername(), user);
		}
	}

	public Map<String, User> getContactList() {
		return contacts;
	}
}
