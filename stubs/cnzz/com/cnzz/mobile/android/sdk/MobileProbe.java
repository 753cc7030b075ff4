/*
 * Stand-in for the cnzz mobile analytics SDK (MobileProbe), which no package registry serves.
 * Nothing is sent anywhere and nothing is kept: the screens report their page names on resume
 * and pause, and the calls return.
 */
package com.cnzz.mobile.android.sdk;

import android.content.Context;

public class MobileProbe {
	public static void onResume(Context context, String page) {
	}

	public static void onPause(Context context, String page) {
	}
}
