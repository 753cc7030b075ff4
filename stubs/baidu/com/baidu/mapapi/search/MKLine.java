/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): a bus or metro line of a transit plan.
 */
package com.baidu.mapapi.search;

public class MKLine {
	private final String title;
	private final int numViaStops;
	private final MKPoiInfo getOnStop, getOffStop;

	MKLine(String title, int numViaStops, MKPoiInfo getOnStop, MKPoiInfo getOffStop) {
		this.title = title;
		this.numViaStops = numViaStops;
		this.getOnStop = getOnStop;
		this.getOffStop = getOffStop;
	}

	/** 0 is a bus line, 1 a metro line. */
	public int getType() {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public int getNumViaStops() {
		return numViaStops;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}
}
