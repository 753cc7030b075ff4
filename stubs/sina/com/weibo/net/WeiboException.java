/*
 * Stand-in for Sina Weibo's com.weibo.net SDK: a failure the service reports.
 */
package com.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
}
