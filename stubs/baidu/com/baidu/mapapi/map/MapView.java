/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it). The map is a renderer, so
 * this is a plain view that keeps its overlays, centre and zoom.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12f;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("baidu_map_lat", center.getLatitudeE6());
		outState.putInt("baidu_map_lng", center.getLongitudeE6());
		outState.putFloat("baidu_map_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		center = new GeoPoint(state.getInt("baidu_map_lat"), state.getInt("baidu_map_lng"));
		zoom = state.getFloat("baidu_map_zoom", zoom);
	}
}
