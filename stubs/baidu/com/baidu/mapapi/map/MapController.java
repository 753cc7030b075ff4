/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): moves and zooms its MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public float setZoom(float level) {
		view.zoom = Math.max(3f, Math.min(19f, level));
		view.invalidate();
		return view.zoom;
	}

	public void setCenter(GeoPoint p) {
		view.center = p;
		view.invalidate();
	}

	public void animateTo(GeoPoint p) {
		setCenter(p);
	}

	/** Zooms so that a span of the given microdegrees fits a 256-pixel tile. */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		double span = Math.max(Math.max(latSpanE6, lngSpanE6) / 1e6, 1e-6);
		setZoom((float) Math.floor(Math.log(360.0 / span) / Math.log(2)));
	}
}
