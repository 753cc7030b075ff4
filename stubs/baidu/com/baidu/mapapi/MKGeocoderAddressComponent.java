/*
 * Stand-in for the Baidu map SDK 1.x (no package registry serves it): the parts of a reverse
 * geocoded address.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
