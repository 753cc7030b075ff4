/*
 * A serializable, mutable booking record that keeps every value, prices and dates included, as a
 * String, plus a list of ExtVO entries in infoList. Setters store the argument as given and
 * getters return that same reference, so a list passed to setInfoList stays shared with its
 * caller. getTicketid reads the id field set by setId.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe 预订（门票、酒店）的VO
 */
public class BookVO implements Serializable {

	/**
	 * Kept at 1; changing it stops BookVO streams written earlier from loading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Dates are plain strings with no format enforced here.
	 */
	private String comedate;
	private String getTicketIntro;
	private String hotelid;
	private String id;
	/**
	 * Java serialization writes this list with the record, so each ExtVO in it must be
	 * serializable or writeObject throws NotSerializableException; a null list is written as null.
	 */
	private ArrayList<ExtVO> infoList;
	private String leavedate;
	private String maxT;
	private String minT;
	private String originPrice;
	private String platform;
	private String policyName;
	private String policyid;
	/**
	 * Prices are strings, so comparing or adding them needs parsing first: compared as text, "9"
	 * sorts after "10".
	 */
	private String price;
	private String roomtypeid;
	private String ticketIntro;
	private String ticketName;
	private String tips;

	public String getComedate() {
		return comedate;
	}

	public void setComedate(String comedate) {
		this.comedate = comedate;
	}

	public String getGetTicketIntro() {
		return getTicketIntro;
	}

	public void setGetTicketIntro(String getTicketIntro) {
		this.getTicketIntro = getTicketIntro;
	}

	public String getHotelid() {
		return hotelid;
	}

	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<ExtVO> getInfoList() {
		return infoList;
	}

	public void setInfoList(ArrayList<ExtVO> infoList) {
		this.infoList = infoList;
	}

	public String getLeavedate() {
		return leavedate;
	}

	public void setLeavedate(String leavedate) {
		this.leavedate = leavedate;
	}

	public String getMaxT() {
		return maxT;
	}

	public void setMaxT(String maxT) {
		this.maxT = maxT;
	}

	public String getMinT() {
		return minT;
	}

	public void setMinT(String minT) {
		this.minT = minT;
	}

	public String getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getPolicyid() {
		return policyid;
	}

	public void setPolicyid(String policyid) {
		this.policyid = policyid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRoomtypeid() {
		return roomtypeid;
	}

	public void setRoomtypeid(String roomtypeid) {
		this.roomtypeid = roomtypeid;
	}

	public String getTicketIntro() {
		return ticketIntro;
	}

	public void setTicketIntro(String ticketIntro) {
		this.ticketIntro = ticketIntro;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	/**
	 * The same value as getId().
	 */
	public String getTicketid() {
		return id;
	}
}
