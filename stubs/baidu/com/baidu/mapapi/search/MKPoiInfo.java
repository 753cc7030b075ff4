/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): a place that a search found.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String uid;
	public GeoPoint pt;
	public boolean hasCaterDetails;
}
