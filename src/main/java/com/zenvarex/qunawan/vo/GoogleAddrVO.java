package com.zenvarex.qunawan.vo;

import java.io.Serializable;

public class GoogleAddrVO implements Serializable {
	private String address;// 开放谷歌接口得到的全部地址
	private String city;// 城市
	private String subCity;// 地区
	private String route;// 道路名称
	private String streeNumber;// 门牌号
	private String subAddress;// 由城市、地区、道路和门牌号拼成的地址

	public static final String KEY_CITY = "city";

	public static final String KEY_SUBCITY = "subCity";

	public static final String KEY_ADDRESS = "address";

	/**
	 * Rebuilt from the parts on every call with no separators. For example, city "A", subCity "B"
	 * and route "C" give "ABC"; a missing part is left out.
	 */
	public String getSubAddress() {
		subAddress = getCity() == null ? "" : getCity();
		if (getSubCity() != null && !"".equals(getSubCity()))
			subAddress = subAddress + getSubCity();
		if (getRoute() != null && !"".equals(getRoute()))
			subAddress = subAddress + getRoute();
		if (getStreeNumber() != null && !"".equals(getStreeNumber()))
			subAddress = subAddress + getStreeNumber();
		return subAddress;
	}

	public void setSubAddress(String subAddress) {
		this.subAddress = subAddress;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getStreeNumber() {
		return streeNumber;
	}

	public void setStreeNumber(String streeNumber) {
		this.streeNumber = streeNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSubCity() {
		return subCity;
	}

	public void setSubCity(String subCity) {
		this.subCity = subCity;
	}

}
