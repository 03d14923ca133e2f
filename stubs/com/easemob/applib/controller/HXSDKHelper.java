// Stand-in for the Easemob demo app's HXSDKHelper (com.easemob.applib.controller): the app's one chat helper
// (set when it is made), its log-in state and its settings model.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

public abstract class HXSDKHelper {
	private static HXSDKHelper me;
	private final Model model = new Model();

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public boolean onInit(Context context) {
		return true;
	}

	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public Model getModel() {
		return model;
	}

	/** The chat settings; voice messages play on the loudspeaker. */
	public static class Model {
		public boolean getSettingMsgSpeaker() {
			return true;
		}
	}
}
