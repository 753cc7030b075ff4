/*
 * Holds one day's price entry for a route as a serializable bean whose ten fields are all Strings.
 * Numeric values such as prices and stock therefore arrive and leave as text. Each KEY_ constant
 * spells one field's name exactly, including the mixed-case ones.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 线路每日价格的VO
 */
public class DatePricesVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_CASH = "cash";
	public static final String KEY_DATE = "date";
	public static final String KEY_MAXT = "maxT";
	public static final String KEY_MINT = "minT";
	public static final String KEY_PMODE = "pMode";
	public static final String KEY_POLICYID = "policyId";
	public static final String KEY_POLICYNAME = "policyName";
	public static final String KEY_REMARK = "remark";
	public static final String KEY_STOCK = "stock";
	public static final String KEY_TCPRICE = "tcPrice";

	/**
	 * cash, stock and tcPrice stay as text; parsing them is left to callers, and so is handling
	 * empty or non-numeric values.
	 */
	private String cash;
	private String date;
	private String maxT;
	private String minT;
	private String pMode;
	private String policyId;
	private String policyName;
	private String remark;
	private String stock;
	private String tcPrice;

	public void setCash(String cash) {
		this.cash = cash;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setMaxT(String maxT) {
		this.maxT = maxT;
	}

	public void setMinT(String minT) {
		this.minT = minT;
	}

	/**
	 * The setter keeps the field's lowercase first letter, so the name after "set" is exactly
	 * pMode, the same text as KEY_PMODE.
	 */
	public void setpMode(String pMode) {
		this.pMode = pMode;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public void setTcPrice(String tcPrice) {
		this.tcPrice = tcPrice;
	}

	public String getDate() {
		return date;
	}

	public String getStock() {
		return stock;
	}

	public String getTcPrice() {
		return tcPrice;
	}
}
