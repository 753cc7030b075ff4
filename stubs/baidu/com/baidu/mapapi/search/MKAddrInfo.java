/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): a reverse geocoding result.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
}
