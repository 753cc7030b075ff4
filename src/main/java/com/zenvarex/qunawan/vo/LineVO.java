/*
 * Carries one travel route as a serializable bean with its name, description, price and contact
 * details. Every field except count is a String, including id and price, so numeric handling is
 * left to callers.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 线路的VO
 */
public class LineVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String avatar;
	/**
	 * count defaults to 0 until set.
	 */
	private int count;
	private String description;
	private String id;
	private String name;
	/**
	 * price is text, so whatever arrives is kept exactly as it is.
	 */
	private String price;
	/**
	 * qq, telephone and weburl are contact fields kept as plain strings, and their formats are not
	 * checked.
	 */
	private String qq;
	private String slname;
	private String telephone;
	private String weburl;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSlname() {
		return slname;
	}

	public void setSlname(String slname) {
		this.slname = slname;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
}
