/*
 * Records the outcome of a favorite action as three booleans: whether the item is favorited,
 * whether the operation succeeded and, per its comment, whether it was a favorite or an
 * unfavorite. All three start false.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 *  判斷是否收藏
 */
@SuppressWarnings("serial")
public class FavoriteVO implements Serializable {
	
	private boolean favorited;
	private boolean operatorSuc;
	
	private boolean opertFlag;//判断取消收藏和收藏的
	
	
	public boolean isOperatorSuc() {
		return operatorSuc;
	}
	public void setOperatorSuc(boolean operatorSuc) {
		this.operatorSuc = operatorSuc;
	}
	public boolean isFavorited() {
		return favorited;
	}
	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}
	public boolean isOpertFlag() {
		return opertFlag;
	}
	public void setOpertFlag(boolean opertFlag) {
		this.opertFlag = opertFlag;
	}

	/**
	 * Only success and favorited have keys; opertFlag has none here.
	 */
	public static final String KEY_SUCCESS="success";

	public static final String KEY_FAVORITED="favorited";


}
