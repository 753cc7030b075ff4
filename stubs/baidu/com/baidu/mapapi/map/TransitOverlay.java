/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): marks the start, the stops
 * and the end of a transit plan.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends ItemizedOverlay<OverlayItem> {
	private Drawable stMarker, enMarker;

	public TransitOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		removeAll();
		addItem(new OverlayItem(plan.getStart(), "起点", ""));
		for (int i = 0; i < plan.getNumLines(); i++) {
			MKLine line = plan.getLine(i);
			addItem(new OverlayItem(line.getGetOnStop().pt, line.getGetOnStop().name, ""));
			addItem(new OverlayItem(line.getGetOffStop().pt, line.getGetOffStop().name, ""));
		}
		addItem(new OverlayItem(plan.getEnd(), "终点", ""));
	}

	public void setStMarker(Drawable marker) {
		stMarker = marker;
	}

	public void setEnMarker(Drawable marker) {
		enMarker = marker;
	}
}
