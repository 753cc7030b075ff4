/*
 * Keeps name/value pairs, but add stores a pair only when QStrOperate.hasValue accepts its value,
 * and otherwise returns false.
 */
package com.zenvarex.qunawan.tencent.weibo.utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class QArrayList extends ArrayList<NameValuePair> {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(NameValuePair object) {
		if(QStrOperate.hasValue(object.getValue())){
			return super.add(object);			
		}
		return false;
	}
		
}
