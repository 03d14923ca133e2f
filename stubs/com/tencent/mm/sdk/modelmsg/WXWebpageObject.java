package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's web-page media object: the address a share links to. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
