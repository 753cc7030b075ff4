/*
 * Stores one saved draft post as a serializable bean: its text, an optional image path, a rating,
 * a type and the place it refers to. Coordinates and the place id are kept as Strings here, while
 * other classes in this package hold them as numbers. Moving values between them therefore needs
 * conversion.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 草稿箱的VO
 */
public class DraftVo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_CONTENT = "content";
	public static final String KEY_MPHOTOPATH = "mphotopath";
	/**
	 * KEY_MPHOTOPATH, KEY_SINACHECK, KEY_TENCENTCHECK and KEY_WITHPOI name no field of this class;
	 * only content, star and type have matching fields.
	 */
	public static final String KEY_SINACHECK = "sinacheck";
	public static final String KEY_STAR = "star";
	public static final String KEY_TENCENTCHECK = "tencentcheck";
	public static final String KEY_TYPE = "type";
	/** 广播里: 是否带上发送方的景点 */
	public static final String KEY_WITHPOI = "withpoi";

	private String code;
	private String content;
	/**
	 * dateLine is a primitive long, so a draft whose time was never set reads 0.
	 */
	private long dateLine;
	private String imagePath;
	/**
	 * lat, lid and lng are held as text, so an empty or null value passes through unchanged and no
	 * range check is made.
	 */
	private String lat;
	private String lid;
	private String lng;
	private String message;
	private String poiName;
	private String star;
	private String type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDateLine() {
		return dateLine;
	}

	public void setDateLine(long dateLine) {
		this.dateLine = dateLine;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
