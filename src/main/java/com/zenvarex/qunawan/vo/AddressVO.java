/*
 * A mutable, serializable holder of one place's text fields, coordinates and counters, filled and
 * read through its setters and getters; no method checks or derives a value, and getCityname
 * simply reads the city field.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 地址（当前位置、附近地点）的VO
 */
public class AddressVO implements Serializable {

	/**
	 * Kept at 1 so that serialized copies still load; changing it makes older streams fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private String city;
	private int count;
	private String desc;
	private double geodist;
	private int id;
	/**
	 * Primitive fields default to 0 or 0.0 when never set, so unset lat and lng read as the point
	 * 0.0, 0.0 rather than as missing.
	 */
	private double lat;
	private int lid;
	private double lng;
	private String name;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getGeodist() {
		return geodist;
	}

	public void setGeodist(double geodist) {
		this.geodist = geodist;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The same value as getCity().
	 */
	public String getCityname() {
		return city;
	}
}
