/*
 * A serializable, mutable city record holding text fields, an int haslyq, coordinates and a list
 * of ImpressVO entries, with one public key string per field. Getters and setters copy nothing, so
 * the avatarlist passed in is the same list handed back.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe 城市详情的VO
 */
public class CityDetailVO implements Serializable {

	/**
	 * Held at 1 so that city records serialized earlier still load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Nine keys, one per field, each the field name in lowercase; for example KEY_TRAFFICMAP is
	 * "trafficmap".
	 */
	public static final String KEY_AVATARLIST = "avatarlist";
	public static final String KEY_CITYID = "cityid";
	public static final String KEY_CITYNAME = "cityname";
	public static final String KEY_DESC = "desc";
	public static final String KEY_HASLYQ = "haslyq";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_SUMMARY = "summary";
	public static final String KEY_TRAFFICMAP = "trafficmap";

	private ArrayList<ImpressVO> avatarlist;
	private String cityid;
	private String cityname;
	private String desc;
	private int haslyq;
	/**
	 * Unset coordinates stay 0.0, which is itself a valid point, so 0.0 alone does not show that
	 * lat or lng was never set.
	 */
	private double lat;
	private double lng;
	private String summary;
	private String trafficmap;

	public ArrayList<ImpressVO> getAvatarlist() {
		return avatarlist;
	}

	public void setAvatarlist(ArrayList<ImpressVO> avatarlist) {
		this.avatarlist = avatarlist;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getHaslyq() {
		return haslyq;
	}

	public void setHaslyq(int haslyq) {
		this.haslyq = haslyq;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTrafficmap() {
		return trafficmap;
	}

	public void setTrafficmap(String trafficmap) {
		this.trafficmap = trafficmap;
	}
}
