/*
 * Stand-in for Sina Weibo's com.weibo.net SDK (a sign-in service that can't be had here): only the
 * members the app calls. authorize opens no login page; it answers the listener at once with an
 * access token and the uid of this device's weibo account, which the web-service stand-in's
 * 2/users/show.json then answers for.
 */
package com.weibo.net;

import android.app.Activity;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

public class Weibo {
	private static final String APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String APP_SECRET = "YOUR_SINA_APP_SECRET";
	private static final String UID = String.valueOf(1000000000L + new Random().nextInt(1000000000));
	private static Weibo instance;
	private WeiboDialog dialog;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getAppSecret() {
		return APP_SECRET;
	}

	/** No login page opens here, so the app's key and redirect address are not needed. */
	public void setupConsumerConfig(String appKey, String appSecret) {
	}

	public void setRedirectUrl(String redirectUrl) {
	}

	public WeiboDialog getWeiboDialog() {
		return dialog;
	}

	/** Answers listener with access_token, expires_in, remind_in and uid. */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		dialog = new WeiboDialog(activity);
		dialog.show();
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "86400");
		values.putString("remind_in", "86400");
		values.putString("uid", UID);
		listener.onComplete(values);
	}
}
