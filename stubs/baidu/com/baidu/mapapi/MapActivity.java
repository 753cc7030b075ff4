/*
 * Stand-in for the Baidu map SDK 1.x (no package registry serves it): the activity that hosts a
 * 1.x MapView; the map needs nothing of it here.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
