/*
 * Plain mutable bean that does not implement Serializable, for one theme with its id, title,
 * image, description and feature ids.
 */
package com.zenvarex.qunawan.vo;

/**
 * @describe 主题
 */
public class ThemeVO {

	private String mtid;
	private String title;
	/**
	 * featureids holds all the feature ids in a single String, and splitting it is left to
	 * callers.
	 */
	private String featureids;
	private String img;
	private String desc;

	public String getMtid() {
		return mtid;
	}

	public void setMtid(String mtid) {
		this.mtid = mtid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFeatureids() {
		return featureids;
	}

	public void setFeatureids(String featureids) {
		this.featureids = featureids;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
