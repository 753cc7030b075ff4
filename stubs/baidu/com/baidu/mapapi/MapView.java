/*
 * Stand-in for the Baidu map SDK 1.x (no package registry serves it). The map is a renderer, so
 * this is a plain view that keeps its overlays, centre and zoom, and projects points for them.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return new MapController();
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint p, Point out) {
				// pixels per degree at this zoom, on a 256-pixel world tile
				double ppd = 256 * Math.pow(2, zoom) / 360.0;
				Point r = out != null ? out : new Point();
				r.x = (int) (getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * ppd);
				r.y = (int) (getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) / 1e6 * ppd);
				return r;
			}
		};
	}

	public class MapController {
		public void setCenter(GeoPoint p) {
			center = p;
			invalidate();
		}

		public int setZoom(int level) {
			zoom = level;
			invalidate();
			return zoom;
		}
	}
}
