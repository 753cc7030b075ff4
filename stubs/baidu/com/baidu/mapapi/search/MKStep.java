/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): one step of a route, as text.
 */
package com.baidu.mapapi.search;

public class MKStep {
	private final String content;

	MKStep(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
