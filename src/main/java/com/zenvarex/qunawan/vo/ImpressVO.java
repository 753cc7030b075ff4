/*
 * Serializable bean for one impression picture: id, name, description and image URL. LyqDetailVO
 * keeps a list of these in its avatarlist.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 印象图片的VO
 */
public class ImpressVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private int id;
	private String name;
	/**
	 * url is stored as given, and its format is not checked.
	 */
	private String url;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
