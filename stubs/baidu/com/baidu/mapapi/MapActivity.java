/*
 * Stand-in for the Baidu map SDK 1.x (no package registry serves it): the activity that hosts a
 * 1.x MapView. It only keeps the map manager that it is given.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager mapManager;

	public boolean initMapActivity(BMapManager manager) {
		mapManager = manager;
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
