/*
 * A mutable holder for one feed entry's text, picture link, count and dateline, with no logic
 * beyond plain getters and setters.
 */
package com.zenvarex.qunawan.vo;

/**
 * @describe 玩乐一览（微博）的VO
 */
public class BlogVO {

	/**
	 * Public key string equal to the content field's name; code that looks up an entry's text
	 * through KEY_CONTENT follows any change made here.
	 */
	public static final String KEY_CONTENT = "content";

	private String avatar;
	private String content;
	private int count;
	private long dateline;
	private String lname;
	private String picUrl;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
