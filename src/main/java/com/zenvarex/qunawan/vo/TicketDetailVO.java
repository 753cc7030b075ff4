/*
 * Holds one ticket type for a sight as a serializable bean whose values are all Strings, including
 * the prices and the maxT and minT values. It also holds a list of ExtVO extras. TicketVO keeps a
 * list of these objects in its ticketList.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe 门票（景点票种）详情
 */
public class TicketDetailVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String ticketName;
	private String policyName;
	private String price;
	private String originPrice;
	private String platform;
	private String content;
	/**
	 * The field name begins with "get", so its setter is setGetTicketInfo and bean tools see a
	 * property called getTicketInfo.
	 */
	private String getTicketInfo;
	private String ticketIntro;
	private String tips;
	private String maxT;
	private String minT;
	/**
	 * Starts as an empty list; setInfoList replaces it with the given reference, not a copy.
	 */
	private ArrayList<ExtVO> infoList = new ArrayList<ExtVO>();

	public void setId(String id) {
		this.id = id;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGetTicketInfo(String getTicketInfo) {
		this.getTicketInfo = getTicketInfo;
	}

	public void setTicketIntro(String ticketIntro) {
		this.ticketIntro = ticketIntro;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setMaxT(String maxT) {
		this.maxT = maxT;
	}

	public void setMinT(String minT) {
		this.minT = minT;
	}

	public void setInfoList(ArrayList<ExtVO> infoList) {
		this.infoList = infoList;
	}
}
