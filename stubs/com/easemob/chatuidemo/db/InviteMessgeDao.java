// Stand-in for the Easemob demo app's InviteMessgeDao (com.easemob.chatuidemo.db): the stored invitation
// messages. The stand-in SDK receives no invitations, so none are stored and there is none to delete.
package com.easemob.chatuidemo.db;

import android.content.Context;

public class InviteMessgeDao {
	public InviteMessgeDao(Context context) {
	}

	public void deleteMessage(String from) {
	}
}
