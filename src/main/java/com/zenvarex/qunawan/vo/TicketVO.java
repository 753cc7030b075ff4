/*
 * Describes one sight or hotel entry as a serializable bean with its identity, location, distance,
 * price range and descriptive text. It also holds two nested lists, one of TicketDetailVO entries
 * and one of RoomDetailVO entries. Prices are Strings while lat, lng and geodist are doubles, so
 * comparing prices means parsing the text first. Both lists start empty, and the setters replace
 * them by reference.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe 景点门票、酒店
 */
public class TicketVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int count;
	private String id;
	private String name;
	private String type;
	private String icon;
	private String address;
	private String cityName;
	/**
	 * lat, lng and geodist default to 0.0 until set, which cannot be told apart from a real zero.
	 */
	private double lat;
	private double lng;
	private double geodist;
	private String price;
	private String originPrice;
	/**
	 * lowestPrice and highestPrice are separate strings; nothing here checks that the lowest is
	 * not above the highest or that price lies between them.
	 */
	private String lowestPrice;
	private String highestPrice;
	private String grade;
	private String intro;
	private String service;
	private String buynotice;
	/**
	 * Both lists are initialised empty, so a new entry holds lists rather than null.
	 */
	private ArrayList<TicketDetailVO> ticketList = new ArrayList<TicketDetailVO>();
	private ArrayList<RoomDetailVO> roomList = new ArrayList<RoomDetailVO>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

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

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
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

	public double getGeodist() {
		return geodist;
	}

	public void setGeodist(double geodist) {
		this.geodist = geodist;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	public String getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(String lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public void setHighestPrice(String highestPrice) {
		this.highestPrice = highestPrice;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getBuynotice() {
		return buynotice;
	}

	public void setBuynotice(String buynotice) {
		this.buynotice = buynotice;
	}

	public void setTicketList(ArrayList<TicketDetailVO> ticketList) {
		this.ticketList = ticketList;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this object.
	 */
	public ArrayList<RoomDetailVO> getRoomList() {
		return roomList;
	}

	/**
	 * Stores the caller's list reference unchanged, so later edits to that list show here too.
	 */
	public void setRoomList(ArrayList<RoomDetailVO> roomList) {
		this.roomList = roomList;
	}
}
