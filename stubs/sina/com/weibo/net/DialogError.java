/*
 * Stand-in for Sina Weibo's com.weibo.net SDK: an error of the authorize dialog.
 */
package com.weibo.net;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
