/*
 * Carries one coupon together with its shop's location, prices and display text as a serializable
 * mutable bean. Only the geodist field has a name constant. All other fields are read and written
 * only through their accessors, and no field is validated.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * @describe 优惠券的VO
 */
public class CouponDetailVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The text matches the name of the geodist field.
	 */
	public static final String KEY_GEODIST = "geodist";

	private String address;
	private String avatar;
	private String code;
	private int count;
	private String coupondetail;
	private String desc;
	/**
	 * Discount and prices are doubles, so an amount such as 0.1 is held as the nearest binary
	 * value, not exactly.
	 */
	private double discount;
	/**
	 * geodist is stored exactly as given; this class applies no unit and does no computation on
	 * it.
	 */
	private double geodist;
	private int id;
	private String image;
	/**
	 * isfavorite is an int flag that is 0 until set; any int is accepted.
	 */
	private int isfavorite;
	private double lat;
	private int lid;
	private double lng;
	private String name;
	/**
	 * originPrice, price and discount are independent fields; nothing here checks that originPrice
	 * is above price or that discount agrees with the two.
	 */
	private double originPrice;
	private int pid;
	private double price;
	private String title;
	private String type;
	private String useinfo;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCoupondetail() {
		return coupondetail;
	}

	public void setCoupondetail(String coupondetail) {
		this.coupondetail = coupondetail;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getGeodist() {
		return geodist;
	}

	public void setGeodist(double geodist) {
		this.geodist = geodist;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(double originPrice) {
		this.originPrice = originPrice;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUseinfo() {
		return useinfo;
	}

	public void setUseinfo(String useinfo) {
		this.useinfo = useinfo;
	}
}
