/*
 * A mutable food entry holding seven text fields and an int count, with public key strings for the
 * seven text fields but none for count.
 */
package com.zenvarex.qunawan.vo;

/**
 * @describe 城市美食的VO
 */
public class CityFoodVO {

	/**
	 * Each key equals its field name, for example KEY_POINAME is "poiname", so renaming a field
	 * does not change the key text.
	 */
	public static final String KEY_ADDR = "addr";
	public static final String KEY_CITYID = "cityid";
	public static final String KEY_CODE = "code";
	public static final String KEY_INTRO = "intro";
	public static final String KEY_NAME = "name";
	public static final String KEY_POINAME = "poiname";
	public static final String KEY_URL = "url";

	private String addr;
	private String cityid;
	private String code;
	/**
	 * Defaults to 0 when never set; as an int it holds at most 2147483647.
	 */
	private int count;
	private String intro;
	private String name;
	private String poiname;
	private String url;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoiname() {
		return poiname;
	}

	public void setPoiname(String poiname) {
		this.poiname = poiname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
