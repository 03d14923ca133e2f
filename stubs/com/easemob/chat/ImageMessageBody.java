// Stand-in for the Easemob chat SDK's ImageMessageBody (com.easemob.chat): an image body.
package com.easemob.chat;

public class ImageMessageBody extends FileMessageBody {
	String thumbnailUrl;
	String secret;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getSecret() {
		return secret;
	}
}
