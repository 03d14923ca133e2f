// Stand-in for the Easemob demo app's DemoHXSDKHelper (com.easemob.chatuidemo): the helper with the contact list.
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList = new HashMap<String, User>();

	public static DemoHXSDKHelper getInstance() {
		return (DemoHXSDKHelper) HXSDKHelper.getInstance();
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
