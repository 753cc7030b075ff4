package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK: what a screen implements to get WeChat's requests and answers. */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
