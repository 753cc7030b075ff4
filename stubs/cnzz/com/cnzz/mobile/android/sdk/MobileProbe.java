/*
 * Stand-in for the cnzz mobile analytics SDK (MobileProbe), which no package registry serves.
 * Nothing is sent anywhere: it keeps, in order, the page names the screens report on resume,
 * and the page that is open now.
 */
package com.cnzz.mobile.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileProbe {
	private static final List<String> visitedPages = new ArrayList<String>();
	private static String currentPage = null;

	public static synchronized void onResume(Context context, String page) {
		visitedPages.add(page);
		currentPage = page;
	}

	public static synchronized void onPause(Context context, String page) {
		if (page != null && page.equals(currentPage)) {
			currentPage = null;
		}
	}
}
