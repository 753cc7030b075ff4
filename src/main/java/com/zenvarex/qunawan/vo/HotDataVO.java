/*
 * Holds one hot-list item, such as an image, theme or season entry, as a plain mutable bean that
 * does not implement Serializable. The KEY_ constants spell the names of seven of its eight
 * fields, and count is the only field without one.
 */
package com.zenvarex.qunawan.vo;

/**
 * @describe 热门数据（图片、主题、季节）的VO
 */
public class HotDataVO {

	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "desc";
	public static final String KEY_IMG = "img";
	public static final String KEY_ISSUE = "issue";
	public static final String KEY_MTID = "mtid";
	public static final String KEY_NAME = "name";
	public static final String KEY_TITLE = "title";

	private String code;
	/**
	 * count is an int that defaults to 0 until set.
	 */
	private int count;
	private String desc;
	private String img;
	private String issue;
	/**
	 * mtid is a String here, the same type as ThemeVO's mtid field, so values copy between the two
	 * classes without conversion.
	 */
	private String mtid;
	private String name;
	private String title;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCount(int count) {
		this.count = count;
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

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getMtid() {
		return mtid;
	}

	public void setMtid(String mtid) {
		this.mtid = mtid;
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
}
