package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's factory. WeChat is another app and is never installed here, so
 * the handle answers as the SDK does without it: the app id is not registered, a request is
 * kept (in {@link Api#sent}) but not delivered, and no intent carries an answer from WeChat.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api();
	}

	public static class Api implements IWXAPI {
		public final List<BaseReq> sent = new ArrayList<BaseReq>();

		public boolean registerApp(String appId) {
			return false;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}

		public boolean sendReq(BaseReq req) {
			sent.add(req);
			return false;
		}
	}
}
