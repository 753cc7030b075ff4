/*
 * Serializable holder for a travel note's detail: title, author, content, several counters kept as
 * text, a Long timestamp, share text and a list of PoiVO entries. Every accessor reads or writes
 * its field directly.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe 游记详情
 */
public class YouJiDetailVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Key strings equal to six of the field names, for code that looks these values up by name.
	 * author, imgcount, shareconten and poilist have no key here.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_COMMENTS = "comments";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_DATELINE = "dateline";
	public static final String KEY_VIEWS = "views";

	private int id;
	private String title;
	private String author;
	private String content;
	/**
	 * comments, views and imgcount are Strings, unlike the int id, so they hold whatever text was
	 * set and must be parsed before any arithmetic.
	 */
	private String comments;
	private String views;
	private String imgcount;
	private Long dateline;
	private String shareconten;
	/**
	 * Starts empty, so getPoilist is non-null unless setPoilist stores null; serialization
	 * requires each PoiVO element to be serializable.
	 */
	private ArrayList<PoiVO> poilist = new ArrayList<PoiVO>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getImgcount() {
		return imgcount;
	}

	public void setImgcount(String imgcount) {
		this.imgcount = imgcount;
	}

	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	public String getShareconten() {
		return shareconten;
	}

	public void setShareconten(String shareconten) {
		this.shareconten = shareconten;
	}

	public ArrayList<PoiVO> getPoilist() {
		return poilist;
	}

	public void setPoilist(ArrayList<PoiVO> poilist) {
		this.poilist = poilist;
	}
}
