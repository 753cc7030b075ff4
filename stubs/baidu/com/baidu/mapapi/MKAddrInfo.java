/*
 * Stand-in for the Baidu map SDK 1.x (no package registry serves it): a reverse geocoding result.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
