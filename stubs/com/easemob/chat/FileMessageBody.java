// Stand-in for the Easemob chat SDK's FileMessageBody (com.easemob.chat): a body with a file. The stand-in
// has no network, so nothing is downloaded and the download callback is only kept.
package com.easemob.chat;

import com.easemob.EMCallBack;

public abstract class FileMessageBody extends MessageBody {
	String localUrl;
	String remoteUrl;
	EMCallBack downloadCallback;

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setDownloadCallback(EMCallBack callback) {
		downloadCallback = callback;
	}
}
