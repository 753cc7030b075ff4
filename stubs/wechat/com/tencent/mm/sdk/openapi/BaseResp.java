package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK: WeChat's answer to a request, with its error codes. */
public abstract class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;
}
