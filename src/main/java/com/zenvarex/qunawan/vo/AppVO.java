/*
 * A mutable holder of four text fields, each null until its setter runs; nothing here checks or
 * formats them, so callers get back exactly the strings they stored.
 */
package com.zenvarex.qunawan.vo;

/**
 * @describe 推荐应用的VO
 */
public class AppVO {

	private String desc;
	private String icon;
	private String name;
	private String url;

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
