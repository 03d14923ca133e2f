// Stand-in for the Easemob chat SDK's EMCallBack (com.easemob): the result callback of the SDK's calls.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
