/*
 * A serializable, mutable catalog entry that groups a name, seq, typeid and url with a list of
 * PlayVO details, plus public key strings for those five values.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe 旅友圈规划线路目录的VO
 */
public class CatalogVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each key is its field name in lowercase, so KEY_DETAILLIST is "detaillist" while the field
	 * is detailList; the constant, not the field name, gives the exact text to match.
	 */
	public static final String KEY_DETAILLIST = "detaillist";
	public static final String KEY_NAME = "name";
	public static final String KEY_SEQ = "seq";
	public static final String KEY_TYPEID = "typeid";
	public static final String KEY_URL = "url";

	private ArrayList<PlayVO> detailList;
	private String name;
	private String seq;
	private String typeid;
	private String url;

	public ArrayList<PlayVO> getDetailList() {
		return detailList;
	}

	public void setDetailList(ArrayList<PlayVO> detailList) {
		this.detailList = detailList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
