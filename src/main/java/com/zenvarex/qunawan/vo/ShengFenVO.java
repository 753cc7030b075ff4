/*
 * Serializable bean for one province: a String id, a name and two int flags, each field with a
 * KEY_ constant spelling its name.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 省份
 */
public class ShengFenVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_HASCITY = "hascity";
	public static final String KEY_HASDETAIL = "hasdetail";

	/**
	 * id is a String here, whereas CityVO keeps its id as an int.
	 */
	private String id;
	private String name;
	/**
	 * hascity and hasdetail default to 0, and any int is accepted.
	 */
	private int hascity;
	private int hasdetail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHascity() {
		return hascity;
	}

	public void setHascity(int hascity) {
		this.hascity = hascity;
	}

	public int getHasdetail() {
		return hasdetail;
	}

	public void setHasdetail(int hasdetail) {
		this.hasdetail = hasdetail;
	}
}
