/*
 * Serializable id-and-name pair with a checked flag; PoiVO keeps three lists of these, for tags,
 * cities and features.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 通用的id、名称对象（城市、特色、标签等）
 */
public class ObjectVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * checked starts false and changes only through setChecked.
	 */
	private boolean checked;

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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
