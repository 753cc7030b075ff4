package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK: the "send a message to a chat" request. */
public class SendMessageToWX {
	public static final int TYPE = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
