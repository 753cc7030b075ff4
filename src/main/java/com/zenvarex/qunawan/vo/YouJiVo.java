/*
 * Serializable holder for one travel note (游记) in a list: a String id, title, author, image, city
 * name, description, a Long timestamp and a count, each with a plain getter and setter.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 游记列表项
 */
public class YouJiVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int count;
	/**
	 * Kept as a String, whereas YouJiDetailVO in this package stores its id as an int.
	 */
	private String yid;
	private String title;
	private String author;
	private String image;
	/**
	 * Boxed Long, null until set, so unboxing an unset value throws NullPointerException.
	 */
	private Long dateline;
	private String cityname;
	private String desc;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getYid() {
		return yid;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Long getDateline() {
		return dateline;
	}

	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
