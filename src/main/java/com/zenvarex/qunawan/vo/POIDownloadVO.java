/*
 * Bundles one PoiDetailVO with a YouJiVo list and a PoiVO list for offline use. Both lists start
 * empty, while the detail starts null, so a fresh instance can be iterated but its detail must be
 * checked before use.
 */
package com.zenvarex.qunawan.vo;

import java.util.ArrayList;

/**
 * @describe POI离线的VO
 */

public class POIDownloadVO {

	private PoiDetailVO poiDetailVO;
	private ArrayList<YouJiVo> youjilist=new ArrayList<YouJiVo>();
	private ArrayList<PoiVO> dianpinglist=new ArrayList<PoiVO>();
	
	public static final String KEY_DETAIL="detail";
	public static final String KEY_YOUJILIST = "youjilist";
	public static final String KEY_DIANPINGLIST = "dianpinglist";
	
	public PoiDetailVO getPoiDetailVO() {
		return poiDetailVO;
	}
	public void setPoiDetailVO(PoiDetailVO poiDetailVO) {
		this.poiDetailVO = poiDetailVO;
	}
	public ArrayList<YouJiVo> getYoujilist() {
		return youjilist;
	}
	/**
	 * The passed list is stored as is, so later changes to it show through getYoujilist.
	 */
	public void setYoujilist(ArrayList<YouJiVo> youjilist) {
		this.youjilist = youjilist;
	}
	public ArrayList<PoiVO> getDianpinglist() {
		return dianpinglist;
	}
	public void setDianpinglist(ArrayList<PoiVO> dianpinglist) {
		this.dianpinglist = dianpinglist;
	}
	
	
}
