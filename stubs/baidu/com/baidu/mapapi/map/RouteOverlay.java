/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): marks the start and end of a
 * driving or walking route.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
	private Drawable stMarker, enMarker;

	public RouteOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKRoute route) {
		removeAll();
		addItem(new OverlayItem(route.getStart(), "起点", ""));
		addItem(new OverlayItem(route.getEnd(), "终点", ""));
	}

	public void setStMarker(Drawable marker) {
		stMarker = marker;
	}

	public void setEnMarker(Drawable marker) {
		enMarker = marker;
	}
}
