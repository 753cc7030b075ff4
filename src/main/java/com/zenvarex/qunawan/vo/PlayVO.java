/*
 * Carries one play item as a serializable mutable bean: an id, names, a code, a description, two
 * URLs, a boolean isyouhui flag and a count.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 玩法
 */
public class PlayVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String title;
	private String code;
	private String desc;
	private String url;
	private String targeturl;
	/**
	 * isyouhui is a boolean here, while PoiVO stores its same-named field as an int, so copying
	 * between them needs a conversion such as value != 0.
	 */
	private boolean isyouhui;
	private int count;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTargeturl() {
		return targeturl;
	}

	public void setTargeturl(String targeturl) {
		this.targeturl = targeturl;
	}

	/**
	 * This boolean getter uses the get prefix, which the JavaBeans rules accept, so property-based
	 * tools see a property named isyouhui.
	 */
	public boolean getIsyouhui() {
		return isyouhui;
	}

	public void setIsyouhui(boolean isyouhui) {
		this.isyouhui = isyouhui;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
