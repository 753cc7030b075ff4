/*
 * Stand-in for the Baidu map SDK 1.x (no package registry serves it): turns map points into
 * pixels of the MapView.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint point, Point out);
}
