/*
 * Carries one special topic as a serializable mutable bean with display text, a list of PtagVO
 * tags and a list of PoiVO entries. Both lists start empty, and the setters replace them by
 * reference.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe 专题
 */
public class SpecialVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_URL = "url";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_TITLE = "title";
	/**
	 * KEY_TAGLIST spells the name of the taglist field; poilist and count have no key.
	 */
	public static final String KEY_TAGLIST = "taglist";

	private int count;
	private String id;
	private String name;
	private String url;
	private String avatar;
	private String content;
	/**
	 * Both lists are initialised empty, so getPoilist returns a list rather than null until a
	 * setter stores null.
	 */
	private ArrayList<PtagVO> taglist = new ArrayList<PtagVO>();
	private ArrayList<PoiVO> poilist = new ArrayList<PoiVO>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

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

	public void setTaglist(ArrayList<PtagVO> taglist) {
		this.taglist = taglist;
	}

	/**
	 * Returns the stored list itself, so changes made through it reach this object.
	 */
	public ArrayList<PoiVO> getPoilist() {
		return poilist;
	}

	public void setPoilist(ArrayList<PoiVO> poilist) {
		this.poilist = poilist;
	}
}
