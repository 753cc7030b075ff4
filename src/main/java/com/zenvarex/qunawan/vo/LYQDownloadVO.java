/*
 * Bundles one LyqDetailVO with its CouponDetailVO list for offline use. The list starts empty, but
 * the detail starts null until set.
 */
package com.zenvarex.qunawan.vo;

import java.util.ArrayList;

/**
 * @describe 旅游券离线的VO
 */

public class LYQDownloadVO {

	private LyqDetailVO lyqDetailVO;
	private ArrayList<CouponDetailVO> couponlist=new ArrayList<CouponDetailVO>();
	
	/**
	 * KEY_LYQ and KEY_COUPONLIST correspond to the two fields; KEY_INTERNAL has no field in this
	 * class.
	 */
	public static final String KEY_INTERNAL="internal";
	public static final String KEY_LYQ = "lyq";
	public static final String KEY_COUPONLIST = "couponlist";
	
	public LyqDetailVO getLyqDetailVO() {
		return lyqDetailVO;
	}
	public void setLyqDetailVO(LyqDetailVO lyqDetailVO) {
		this.lyqDetailVO = lyqDetailVO;
	}
	public ArrayList<CouponDetailVO> getCouponlist() {
		return couponlist;
	}
	public void setCouponlist(ArrayList<CouponDetailVO> couponlist) {
		this.couponlist = couponlist;
	}
	
	
}
