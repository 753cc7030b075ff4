/*
 * Holds the detail of one planned travel route as a serializable bean. It has text fields, a map
 * position and two nested lists, one of ImpressVO items and one of CatalogVO items. The lists
 * start empty, so a new instance can be filled by adding to what the getters return, without
 * calling the setters.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe 旅友圈（规划线路）详情
 */
public class LyqDetailVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The text matches the name of the cataloglist field; avatarlist has no such constant.
	 */
	public static final String KEY_CATALOGLIST = "cataloglist";

	private String id;
	private String name;
	private String besttime;
	private String desc;
	private String driver;
	private double lat;
	private double lng;
	private String mapimg;
	private String traffic;
	/**
	 * Both lists are created empty, so getAvatarlist and getCataloglist return a list rather than
	 * null until a setter stores null.
	 */
	private ArrayList<ImpressVO> avatarlist = new ArrayList<ImpressVO>();
	private ArrayList<CatalogVO> cataloglist = new ArrayList<CatalogVO>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBesttime() {
		return besttime;
	}

	public void setBesttime(String besttime) {
		this.besttime = besttime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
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

	public String getMapimg() {
		return mapimg;
	}

	public void setMapimg(String mapimg) {
		this.mapimg = mapimg;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	/**
	 * Returns the stored list itself, so adding to it or clearing it changes this object.
	 */
	public ArrayList<ImpressVO> getAvatarlist() {
		return avatarlist;
	}

	/**
	 * Stores the given reference unchanged, so later changes to the caller's list show up here as
	 * well.
	 */
	public void setAvatarlist(ArrayList<ImpressVO> avatarlist) {
		this.avatarlist = avatarlist;
	}

	public ArrayList<CatalogVO> getCataloglist() {
		return cataloglist;
	}

	public void setCataloglist(ArrayList<CatalogVO> cataloglist) {
		this.cataloglist = cataloglist;
	}
}
