package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK: a request handed to WeChat. */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
