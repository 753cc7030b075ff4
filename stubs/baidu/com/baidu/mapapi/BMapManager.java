/*
 * Stand-in for the manager of the Baidu map SDK (1.x), which no package registry serves. The
 * screens start and stop it around their maps; there is no map engine here to start.
 * The rest of the map SDK stand-in lives beside it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
