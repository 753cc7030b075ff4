/*
 * Carries one city record as a serializable mutable bean. KEY_ constants name ten of its eleven
 * fields so values can be matched by name. Serialization uses the fixed version id below.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 城市的VO
 */
public class CityVO implements Serializable {

	/**
	 * Fixed at 1L, so serialized forms stay readable when fields are added, while changing a
	 * field's type breaks reading older streams.
	 */
	private static final long serialVersionUID = 1L;

	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_HASDETAIL = "hasdetail";
	public static final String KEY_ID = "id";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LID = "lid";
	public static final String KEY_LNAME = "lname";
	public static final String KEY_LNG = "lng";
	public static final String KEY_NAME = "name";
	public static final String KEY_SEQ = "seq";
	/**
	 * The field singincount is spelled exactly as this key's text, so renaming either means
	 * renaming both to keep the names matching.
	 */
	public static final String KEY_SINGIN_COUNT = "singincount";

	private String avatar;
	private int count;
	/**
	 * hasdetail is an int flag rather than a boolean; any int is accepted and nothing here checks
	 * its value.
	 */
	private int hasdetail;
	private int id;
	/**
	 * lat and lng are doubles that default to 0.0, which cannot be told apart from a real zero
	 * coordinate.
	 */
	private double lat;
	private int lid;
	private String lname;
	private double lng;
	private String name;
	private String seq;
	private int singincount;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getHasdetail() {
		return hasdetail;
	}

	public void setHasdetail(int hasdetail) {
		this.hasdetail = hasdetail;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public void setLname(String lname) {
		this.lname = lname;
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

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public int getSingincount() {
		return singincount;
	}

	public void setSingincount(int singincount) {
		this.singincount = singincount;
	}
}
