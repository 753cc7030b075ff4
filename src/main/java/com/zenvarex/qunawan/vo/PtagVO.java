/*
 * Serializable id-and-name pair for one point-of-interest tag; SpecialVO holds a list of these as
 * its taglist.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe POI标签
 */
public class PtagVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
