/*
 * Holds one scenic item (name, URL, avatar and content) as a plain mutable bean that does not
 * implement Serializable; each KEY_ constant spells the name of one of its four fields.
 */
package com.zenvarex.qunawan.vo;

/**
 * @describe 美景
 */
public class MeiJingVO {

	public static final String KEY_NAME = "name";
	public static final String KEY_URL = "url";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_CONTENT = "content";

	private String name;
	private String url;
	private String avatar;
	private String content;

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
