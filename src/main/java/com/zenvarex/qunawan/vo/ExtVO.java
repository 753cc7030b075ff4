/*
 * Serializable bean that groups an int id with a name, a title and content; TicketDetailVO keeps a
 * list of these in infoList.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 扩展信息（名称、标题、内容）的VO
 */
public class ExtVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The Strings default to null and id to 0 until set, and nothing here checks them.
	 */
	private String content;
	private int id;
	private String name;
	private String title;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
