/*
 * Serves as one list entry for a point of interest, a review or a check-in, held as a serializable
 * mutable bean. It mixes plain values, int flags, a nullable Long timestamp and three lists of
 * ObjectVO for tags, cities and features. The KEY_ constants give field names for name-based
 * lookup, but KEY_IFYOUHUI and KEY_URL have no field of the same name here. Nothing is validated:
 * the setters store whatever they receive, and the getters return it unchanged, lists included.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe POI列表项（景点、点评、签到等）
 */
public class PoiVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The other keys spell a field name exactly; KEY_ISGONE and the other keys that start with
	 * "is" map to int fields, not booleans.
	 */
	public static final String KEY_CODE = "code";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_DESC = "desc";
	public static final String KEY_GEODIST = "geodist";
	public static final String KEY_IFYOUHUI = "ifyouhui";
	public static final String KEY_IMG = "img";
	public static final String KEY_ISGONE = "isgone";
	public static final String KEY_ISHOT = "ishot";
	public static final String KEY_ISWANT = "iswant";
	public static final String KEY_ISYOUHUI = "isyouhui";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LID = "lid";
	public static final String KEY_LNG = "lng";
	public static final String KEY_SHORTDESC = "shortdesc";
	public static final String KEY_STAR = "star";
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";

	private int count;
	private int id;
	private String code;
	private String type;
	private String name;
	private String avatar;
	private String shortdesc;
	private String content;
	/**
	 * dateline is a boxed Long that stays null until set, so unboxing it, as in long t =
	 * getDateline(), throws NullPointerException in that case.
	 */
	private Long dateline;
	/**
	 * star is a double, so fractional ratings such as 4.5 are kept.
	 */
	private double star;
	private double geodist;
	private double lat;
	private double lng;
	/**
	 * The four flags whose names start with "is" are ints that default to 0, and any int is
	 * accepted; PlayVO holds isyouhui as a boolean instead.
	 */
	private int isgone;
	private int iswant;
	private int ishot;
	private int isyouhui;
	private String lname;
	private String nickname;
	private String picUrl;
	/**
	 * The lists start empty, so getTags, getCitys and getFeatures return a list rather than null
	 * unless a setter stores null.
	 */
	private ArrayList<ObjectVO> tags = new ArrayList<ObjectVO>();
	private ArrayList<ObjectVO> citys = new ArrayList<ObjectVO>();
	private ArrayList<ObjectVO> features = new ArrayList<ObjectVO>();
	private int lid;
	/**
	 * title, desc and img sit beside name, shortdesc and avatar, and the class does not link one
	 * group to the other.
	 */
	private String title;
	private String desc;
	private String img;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getShortdesc() {
		return shortdesc;
	}

	public void setShortdesc(String shortdesc) {
		this.shortdesc = shortdesc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getDateline() {
		return dateline;
	}

	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	public double getStar() {
		return star;
	}

	public void setStar(double star) {
		this.star = star;
	}

	public double getGeodist() {
		return geodist;
	}

	public void setGeodist(double geodist) {
		this.geodist = geodist;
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

	public void setIsgone(int isgone) {
		this.isgone = isgone;
	}

	public int getIswant() {
		return iswant;
	}

	public void setIswant(int iswant) {
		this.iswant = iswant;
	}

	public int getIshot() {
		return ishot;
	}

	public void setIshot(int ishot) {
		this.ishot = ishot;
	}

	public int getIsyouhui() {
		return isyouhui;
	}

	public void setIsyouhui(int isyouhui) {
		this.isyouhui = isyouhui;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * Returns the stored list, so a caller that adds to it changes this object directly.
	 */
	public ArrayList<ObjectVO> getTags() {
		return tags;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list show here
	 * too.
	 */
	public void setTags(ArrayList<ObjectVO> tags) {
		this.tags = tags;
	}

	public ArrayList<ObjectVO> getCitys() {
		return citys;
	}

	public void setCitys(ArrayList<ObjectVO> citys) {
		this.citys = citys;
	}

	public ArrayList<ObjectVO> getFeatures() {
		return features;
	}

	public void setFeatures(ArrayList<ObjectVO> features) {
		this.features = features;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
