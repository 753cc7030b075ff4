package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK: app data attached to a message (a file and extra info). */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public byte[] fileData;
	public String extInfo;
}
