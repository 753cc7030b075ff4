/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): a reverse geocoding result.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public String strAddr;
}
