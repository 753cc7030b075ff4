/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): a driving or walking leg from one point to another, with its steps.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKRoute {
	private final GeoPoint start, end;
	private final int distance;
	private final ArrayList<MKStep> steps = new ArrayList<MKStep>();

	MKRoute(GeoPoint start, GeoPoint end, int distance, String... steps) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		for (String s : steps) {
			this.steps.add(new MKStep(s));
		}
	}

	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
