/*
 * Holds one city travel-guide entry as a plain mutable bean that does not implement Serializable.
 * Callers fill it through the setters and read selected fields back. The KEY_ constants give the
 * text of each field's name for name-based lookups.
 */
package com.zenvarex.qunawan.vo;

/**
 * @describe 城市旅游攻略的VO
 */
public class CityTravelGuidVO {

	/**
	 * Each KEY_ string equals the name of one field below, and the class itself never reads them;
	 * count is the only field with no matching key.
	 */
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_DATELINE = "dateline";
	public static final String KEY_DESC = "desc";
	public static final String KEY_IMG = "img";
	public static final String KEY_TITLE = "title";
	public static final String KEY_YID = "yid";

	private String author;
	private int count;
	/**
	 * dateline is a primitive long, so a value that was never set reads as 0 rather than null.
	 */
	private long dateline;
	private String desc;
	private String img;
	private String title;
	private String yid;

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getYid() {
		return yid;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}
}
