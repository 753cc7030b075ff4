/*
 * Serializable bean describing one picture: an id, a URL, a description and three int counters
 * named count, minid and picseq.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 图片
 */
public class PicVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String url;
	private String description;
	private int count;
	/**
	 * minid and picseq are ints that default to 0, so an unset value cannot be told apart from an
	 * explicit 0; this class attaches no ordering rule to either.
	 */
	private int minid;
	private int picseq;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMinid() {
		return minid;
	}

	public void setMinid(int minid) {
		this.minid = minid;
	}

	public int getPicseq() {
		return picseq;
	}

	public void setPicseq(int picseq) {
		this.picseq = picseq;
	}
}
