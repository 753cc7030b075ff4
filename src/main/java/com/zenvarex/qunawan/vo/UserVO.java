/*
 * Describes a user in two layers. String constants hold key names such as "uid", "token" and
 * third-party ones such as "screen_name", and a mutable bean holds the values. Each getter returns
 * its field as stored and each setter replaces it with no checks. Nothing in the class links the
 * key constants to the fields, so whatever code fills the object decides that mapping. Unset
 * numeric fields read as 0, booleans as false and strings as null.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * 用户登录VO结构<br/>
 * 
 */
public class UserVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * KEY_CODE and KEY_SUCCESS name status entries rather than user data. Only code has a matching
	 * field here, stored as an int.
	 */
	public static final String KEY_CODE = "code";
	public static final String KEY_SUCCESS = "success";

	public static final String KEY_USER = "user";
	/**
	 * The constant name ends in _KEY, but its value is just "token". It pairs with the tokenKey
	 * field.
	 */
	public static final String KEY_TOKEN_KEY = "token";
	public static final String KEY_USER_ID = "uid";
	public static final String KEY_USER_NAME = "username";
	public static final String KEY_PW = "pw";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_NICK_NAME = "nickname";
	public static final String KEY_MANAGER = "manager";
	/**
	 * KEY_BLOGS ("blogs") and KEY_BLOG ("blog") differ by one letter and pair with two different
	 * int fields, blogs and blog, so swapping them mixes up the two values.
	 */
	public static final String KEY_BLOGS = "blogs";
	public static final String KEY_FUNS = "funs";
	public static final String KEY_SUBSCRIBES = "subscribes";
	public static final String KEY_TRANSMITBLOGS = "transmitblogs";
	public static final String KEY_MESSAGES = "messages";
	public static final String KEY_COUNT = "count";
	public static final String KEY_COMMENTS = "comments";
	public static final String KEY_MENTIONS = "mentions";
	public static final String KEY_CHECKIN = "checkin";
	public static final String KEY_ASK = "ask";
	public static final String KEY_PICTURE = "picture";
	public static final String KEY_BLOG = "blog";
	public static final String KEY_EVENT = "event";
	public static final String KEY_CARSHARE = "carshare";
	public static final String KEY_SEX = "sex";
	public static final String KEY_ISSUBSCRIBLED = "issubscribled";
	public static final String KEY_OWNERPOIS = "ownerpois";
	public static final String KEY_MAX_BLOGSEQ = "maxblogseq";
	public static final String KEY_MIN_BLOGSEQ = "minblogseq";
	public static final String KEY_MAX_TRAFFICSEQ = "maxtrafficseq";
	public static final String KEY_MIN_TRAFFICSEQ = "mintrafficseq";

	/**
	 * The key string must stay exactly "askcatetory" for lookups to match. The constant's name
	 * does not follow its value, so renaming the constant changes nothing at runtime.
	 */
	public static final String KEY_MIN_ASK_CATEGORY = "askcatetory";
	public static final String KEY_MIN_BLOG_TYPE = "blogtype";

	/**
	 * The Tencent key strings differ from the Sina ones below ("ret"/"msg" versus "error", "nick"
	 * versus "screen_name"), so each platform's result needs its own constants.
	 */
	public static final String KEY_TENCENT_RET = "ret";
	public static final String KEY_TENCENT_ERROR_MSG = "msg";
	public static final String KEY_TENCENT_NICK = "nick";
	public static final String KEY_TENCENT_HEAD = "head";
	public static final String KEY_TENCENT_OPENID = "openid";

	public static final String KEY_WANTCOUNT = "wantcount";
	public static final String KEY_YOUHUICOUNT = "youhuicount";
	public static final String KEY_POI = "poi";
	public static final String KEY_LAST_BLOGS = "lastblog";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_DATELINE = "dateline";
	public static final String KEY_DIANPINGCOUNT = "dianpingcount";
	public static final String KEY_GEODIST = "geodist";
	public static final String KEY_GONECOUNT = "gonecount";
	public static final String KEY_ISGONE = "isgone";
	public static final String KEY_ISWANT = "iswant";
	public static final String KEY_LNAME = "lname";
	public static final String KEY_SUB_CITY = "subcity";
	public static final String KEY_TAGNAME = "tagname";
	public static final String KEY_UTAGS = "utags";

	/** 登录状态 */
	private boolean loginState;
	/**新浪微博验证错误*/
	public static final String KEY_SINA_ERROR = "error";
	/**新浪微博返回的用户ID*/
	public static final String KEY_SINA_ID = "id";
	/**新浪微博返回的用户名*/
	public static final String KEY_SINA_SCREEN_NAME = "screen_name";
	/**新浪微博返回的用户头像*/
	public static final String KEY_SINA_PROFILE_IMAGE_URL = "profile_image_url";
	/**新浪微博返回的用户性别*/
	public static final String KEY_SINA_GENDER = "gender";
	public static final String KEY_DESC = "description";
	public static final String KEY_CITY = "city";

	/**
	 * Int fields default to 0 and String fields to null until a setter runs, so a freshly built
	 * UserVO reads as zero counts and no identity.
	 */
	private int code;
	private String uid;
	private String tokenKey;
	private String username;
	private String pw;
	private String avatar;
	private String nickname;
	private int manager;
	private int blogs;
	private int funs;
	/**
	 * Unlike the int counters beside it, subscribes and transmitblogs are Strings, so callers that
	 * need a number must parse them and handle text that does not parse.
	 */
	private String subscribes;
	private int ownerPois;
	private String transmitblogs;
	private int messages;
	private int count;
	private int mentions;
	private int comments;
	/**
	 * msgs, feeds, views and attachsize have no KEY_ constant in this class, unlike most fields.
	 */
	private String msgs;
	private String feeds;
	private String views;
	private String attachsize;
	private int checkin;
	private int poi;
	private int event;// 活动通知
	private String lname;
	private int carshare;
	private int blog;// 用户个人博文描述
	private int picture;
	private int sex;
	/**
	 * The sequence bounds are Strings, not numbers, so ordering them needs parsing first. Compared
	 * as text, "9" sorts after "10".
	 */
	private String maxtrafficseq;
	private String mintrafficseq;
	private String maxblogseq;
	private String minblogseq;
	private String utags;
	private String description;
	/**
	 * Stored as a double and returned unrounded. This class fixes no unit for it.
	 */
	private double geodist;
	private int ask;// 提问数
	/**
	 * A boolean, while isgone and iswant below are ints, so the setters for the two kinds of flag
	 * take different types.
	 */
	private boolean issubscribled;

	/** 该博客用户是否已经去过、相应的radio显示为选中或未选中 */
	private int isgone;
	/** 该博客用户是否想去、相应的radio显示为选中或未选中 */
	private int iswant;
	/** 表明用户是否已去过此景点网络没有数据返回 */
	private int gonecount;
	private int wantcount;
	private int youhuicount;

	/**
	 * A long, unlike the int counters, so values beyond the int range of about 2.1 billion fit
	 * without overflow.
	 */
	private long dateline;

	public String getPw() {
		return pw;
	}

	public void setPw(String pw) {
		this.pw = pw;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean isIssubscribled() {
		return issubscribled;
	}

	public void setIssubscribled(boolean issubscribled) {
		this.issubscribled = issubscribled;
	}

	public int getPicture() {
		return picture;
	}

	public void setPicture(int picture) {
		this.picture = picture;
	}

	public int getBlog() {
		return blog;
	}

	public void setBlog(int blog) {
		this.blog = blog;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public int getCarshare() {
		return carshare;
	}

	public void setCarshare(int carshare) {
		this.carshare = carshare;
	}

	/**
	 * Returns the raw int. The class places no limit on its values, so callers decide which
	 * numbers mean visited.
	 */
	public int getIsgone() {
		return isgone;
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

	public int getAsk() {
		return ask;
	}

	public void setAsk(int ask) {
		this.ask = ask;
	}

	public int getMentions() {
		return mentions;
	}

	public void setMentions(int mentions) {
		this.mentions = mentions;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMessages() {
		return messages;
	}

	public void setMessages(int messages) {
		this.messages = messages;
	}

	public int getManager() {
		return manager;
	}

	public void setManager(int manager) {
		this.manager = manager;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSubscribes() {
		return subscribes;
	}

	public void setSubscribes(String subscribes) {
		this.subscribes = subscribes;
	}

	public int getFuns() {
		return funs;
	}

	public void setFuns(int funs) {
		this.funs = funs;
	}

	public int getBlogs() {
		return blogs;
	}

	public void setBlogs(int blogs) {
		this.blogs = blogs;
	}

	public String getTransmitblogs() {
		return transmitblogs;
	}

	public void setTransmitblogs(String transmitblogs) {
		this.transmitblogs = transmitblogs;
	}

	public String getAttachsize() {
		return attachsize;
	}

	public void setAttachsize(String attachsize) {
		this.attachsize = attachsize;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getFeeds() {
		return feeds;
	}

	public void setFeeds(String feeds) {
		this.feeds = feeds;
	}

	public String getMsgs() {
		return msgs;
	}

	public void setMsgs(String msgs) {
		this.msgs = msgs;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}

	/**
	 * Starts false, and only setLoginState changes it. The flag therefore does not follow from uid
	 * or tokenKey being filled in.
	 */
	public boolean isLoginState() {
		return loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public String getMaxtrafficseq() {
		return maxtrafficseq;
	}

	public void setMaxtrafficseq(String maxtrafficseq) {
		this.maxtrafficseq = maxtrafficseq;
	}

	public String getMintrafficseq() {
		return mintrafficseq;
	}

	public void setMintrafficseq(String mintrafficseq) {
		this.mintrafficseq = mintrafficseq;
	}

	public String getMaxblogseq() {
		return maxblogseq;
	}

	public void setMaxblogseq(String maxblogseq) {
		this.maxblogseq = maxblogseq;
	}

	public String getMinblogseq() {
		return minblogseq;
	}

	public int getOwnerPois() {
		return ownerPois;
	}

	public void setOwnerPois(int ownerPois) {
		this.ownerPois = ownerPois;
	}

	/**
	 * Setter for minblogseq, placed after the ownerPois accessors rather than beside its getter.
	 */
	public void setMinblogseq(String minblogseq) {
		this.minblogseq = minblogseq;
	}

	public String getUtags() {
		return utags;
	}

	public void setUtags(String utags) {
		this.utags = utags;
	}

	public String getLname() {
		return lname;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public double getGeodist() {
		return geodist;
	}

	public void setGeodist(double geodist) {
		this.geodist = geodist;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCheckin() {
		return checkin;
	}

	public void setCheckin(int checkin) {
		this.checkin = checkin;
	}

	public int getPoi() {
		return poi;
	}

	public void setPoi(int poi) {
		this.poi = poi;
	}

	/**
	 * Returns the int as stored. 0 is both the default and a possible count, so it cannot by
	 * itself show that no value was set.
	 */
	public int getGonecount() {
		return gonecount;
	}

	public void setGonecount(int gonecount) {
		this.gonecount = gonecount;
	}

	public int getWantcount() {
		return wantcount;
	}

	public void setWantcount(int wantcount) {
		this.wantcount = wantcount;
	}

	public int getYouhuicount() {
		return youhuicount;
	}

	/**
	 * Like every setter here, it overwrites without bounds checks, so a negative count is stored
	 * unchanged.
	 */
	public void setYouhuicount(int youhuicount) {
		this.youhuicount = youhuicount;
	}

}
