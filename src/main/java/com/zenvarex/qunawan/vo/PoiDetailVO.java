/*
 * Holds the full detail of one POI: identity and city, descriptive text, contact numbers,
 * position, ticket price, rating, a set of flag-like numbers, and five lists of tag, extra,
 * picture, play and impression entries. Each field has a getter and setter with no checks. Each
 * field also has a KEY_ string constant. Numeric fields default to zero and the lists start empty,
 * so an unset value can't be told apart from a real zero. Getters return the stored lists
 * themselves, so callers that add to a returned list change this object.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe POI详情
 */
@SuppressWarnings("serial")
public class PoiDetailVO implements Serializable {
	/**
	 * Fixed at 1 so the stream identity doesn't shift when fields change; when an older stream is
	 * read, fields it lacks keep their default values.
	 */
	private static final long serialVersionUID = 1L;
	private String avatar;// 默认图片
	private String code;// 编码类型
	/**
	 * lid and cityId are int, so an absent id reads as 0, which looks the same as a real id of 0.
	 */
	private int lid;// 标识
	private int cityId;// 城市标识
	private String cityname;// 所在城市名称
	private String name;// 名称
	private String qq;// 联系QQ
	private String type;// 类型
	private int featureid;// 特色标识
	private String shortdesc;// 简要描述
	private String description;// 详细描述
	/**
	 * isbook is a String, while the other yes/no style fields are long (isgone, iswant, ishot,
	 * isdianping) or int (isyouhui), so each must be compared in its own type.
	 */
	private String isbook;// 是否可预订
	/**
	 * Coordinates default to 0.0, so an unset position reads as latitude 0, longitude 0 rather
	 * than missing.
	 */
	private double lat;// 纬度
	private double lng;// 经度
	private String telephone;// 联系电话
	private String mobile;// 移动电话
	private String opentime;// 开放时间
	/**
	 * price and star are doubles, so a default of 0.0 reads the same as a free ticket or a zero
	 * rating.
	 */
	private double price;// 门票价格
	private String traffic;// 交通
	private String address;// 地址
	private double star;// 评分
	/**
	 * Per their comments these four hold yes/no states, yet they are stored as long numbers, not
	 * booleans.
	 */
	private long isgone;// 是否去过
	private long iswant;// 是否想去
	private long ishot;// 是否热门
	private long isdianping;// 是否点评
	private int isyouhui;// 是否优惠
	private String youhuiimg;// 优惠图片
	private String seetime;// 建议游玩时间
	private String defaulttag;// 默认tag

	/**
	 * Each list starts empty, never null, on a fresh instance; a setter given null makes the
	 * matching getter return null.
	 */
	private ArrayList<PtagVO> ptagList = new ArrayList<PtagVO>();
	private ArrayList<ExtVO> extList = new ArrayList<ExtVO>();
	private ArrayList<PicVO> picList = new ArrayList<PicVO>();
	private ArrayList<PlayVO> playList = new ArrayList<PlayVO>();
	private ArrayList<ImpressVO> impressList = new ArrayList<ImpressVO>();

	/**
	 * KEY_AVATAR and the other keys not marked final can be reassigned by any code; the final ones
	 * cannot.
	 */
	public static String KEY_AVATAR = "avatar";

	public static String KEY_CODE = "code";
	public static String KEY_LID = "lid";
	public static String KEY_CITYID = "cityId";
	public static String KEY_CITYNAME = "cityname";

	public static final String KEY_NAME = "name";
	public static String KEY_MOBILE = "mobile";

	/**
	 * Despite TYPE in its name, this key holds "featureid" and corresponds to the featureid field,
	 * not to type.
	 */
	public static final String KEY_TYPE_FEATUREID = "featureid";
	public static final String KEY_TYPE = "type";
	public static final String KEY_SHORTDESC = "shortdesc";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_ISBOOK = "isbook";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_TELEPHONE = "telephone";
	public static String KEY_OPENTIME = "opentime";
	public static String KEY_PRICE = "price";
	public static String KEY_TRAFFIC = "traffic";
	public static String KEY_ADDRESS = "address";
	public static String KEY_STAR = "star";
	public static String KEY_ISGONE = "isgone";
	public static String KEY_ISWANT = "iswant";
	public static String KEY_ISHOT = "ishot";
	public static String KEY_ISDIANPING = "isdianping";
	public static String KEY_ISYOUHUI = "isyouhui";
	public static String KEY_YOUHUIIMG = "youhuiimg";
	public static final String KEY_SEETIME = "seetime";
	public static final String KEY_DEFAULTTAG = "defaulttag";

	/**
	 * KEY_QQNUMBER's value is "qq", matching the qq field rather than the constant's own name.
	 */
	public static final String KEY_QQNUMBER = "qq";

	/**
	 * The list keys use short names that differ from the field names; for example, "ptags" pairs
	 * with ptagList and "pic" with picList.
	 */
	public static String KEY_PTAGS = "ptags";
	public static String KEY_EXT = "ext";
	public static String KEY_PIC = "pic";
	public static String KEY_PLAY = "play";
	public static String KEY_IMPRESS = "impress";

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

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getFeatureid() {
		return featureid;
	}

	public void setFeatureid(int featureid) {
		this.featureid = featureid;
	}

	public String getShortdesc() {
		return shortdesc;
	}

	public void setShortdesc(String shortdesc) {
		this.shortdesc = shortdesc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsbook() {
		return isbook;
	}

	public void setIsbook(String isbook) {
		this.isbook = isbook;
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

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getStar() {
		return star;
	}

	public void setStar(double star) {
		this.star = star;
	}

	public long getIsgone() {
		return isgone;
	}

	public void setIsgone(long isgone) {
		this.isgone = isgone;
	}

	public long getIswant() {
		return iswant;
	}

	public void setIswant(long iswant) {
		this.iswant = iswant;
	}

	public long getIshot() {
		return ishot;
	}

	public void setIshot(long ishot) {
		this.ishot = ishot;
	}

	public long getIsdianping() {
		return isdianping;
	}

	public void setIsdianping(long isdianping) {
		this.isdianping = isdianping;
	}

	public int getIsyouhui() {
		return isyouhui;
	}

	public void setIsyouhui(int isyouhui) {
		this.isyouhui = isyouhui;
	}

	public String getYouhuiimg() {
		return youhuiimg;
	}

	public void setYouhuiimg(String youhuiimg) {
		this.youhuiimg = youhuiimg;
	}

	public String getSeetime() {
		return seetime;
	}

	public void setSeetime(String seetime) {
		this.seetime = seetime;
	}

	public ArrayList<PtagVO> getPtagList() {
		return ptagList;
	}

	/**
	 * The list is stored as given, not copied, so later changes by the caller show in this object.
	 */
	public void setPtagList(ArrayList<PtagVO> ptagList) {
		this.ptagList = ptagList;
	}

	public ArrayList<ExtVO> getExtList() {
		return extList;
	}

	public void setExtList(ArrayList<ExtVO> extList) {
		this.extList = extList;
	}

	public ArrayList<PicVO> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<PicVO> picList) {
		this.picList = picList;
	}

	public ArrayList<PlayVO> getPlayList() {
		return playList;
	}

	public void setPlayList(ArrayList<PlayVO> playList) {
		this.playList = playList;
	}

	public ArrayList<ImpressVO> getImpressList() {
		return impressList;
	}

	public void setImpressList(ArrayList<ImpressVO> impressList) {
		this.impressList = impressList;
	}

	public String getDefaulttag() {
		return defaulttag;
	}

	public void setDefaulttag(String defaulttag) {
		this.defaulttag = defaulttag;
	}

}
