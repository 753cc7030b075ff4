/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): a transit plan: walks (routes) and lines taking
 * turns, the walk with index x before the line with index x.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKTransitRoutePlan {
	private final MKRoute[] routes;
	private final MKLine[] lines;
	private final int distance;

	MKTransitRoutePlan(MKRoute[] routes, MKLine[] lines, int distance) {
		this.routes = routes;
		this.lines = lines;
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}

	public int getNumRoute() {
		return routes.length;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}

	public int getNumLines() {
		return lines.length;
	}

	public MKLine getLine(int index) {
		return lines[index];
	}

	public GeoPoint getStart() {
		return routes[0].getStart();
	}

	public GeoPoint getEnd() {
		return routes[routes.length - 1].getEnd();
	}
}
