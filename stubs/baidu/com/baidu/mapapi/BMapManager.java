/*
 * Stand-in for the manager of the Baidu map SDK (1.x), which no package registry serves. It only
 * keeps whether the map engine is started; the screens start and stop it around their maps.
 * The rest of the map SDK stand-in lives beside it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private boolean started = false;

	public BMapManager(Context context) {
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public boolean isStarted() {
		return started;
	}
}
