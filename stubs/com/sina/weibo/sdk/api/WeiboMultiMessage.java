package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's shared message: a text and a picture. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject mediaObject;
}
