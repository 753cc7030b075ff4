package com.zenvarex.qunawan.tencent.weibo.utils;

/**
 * String checks for the Tencent weibo requests.
 */
public class QStrOperate {

	/**
	 * True when the value is neither null nor "".
	 */
	public static boolean hasValue(String value) {
		return value != null && value.length() > 0;
	}
}
