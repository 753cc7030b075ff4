/*
 * Serializable data holder for one feed entry (微博/动态) with no logic of its own. Each accessor
 * reads or writes a single field directly, so a list or nested entry passed to a setter is stored
 * by reference, not copied. Besides the entry's own author, text, counters and media flags, it
 * carries flat comment_, reply_ and favorite_ field groups. It may also nest a second WeiboVO in
 * transimitblog.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @describe 微博（动态）
 */
public class WeiboVO implements Serializable {
	/**
	 * Fixed at 1L, so standard Java serialization still reads streams written with a different
	 * field list. Added fields load as their defaults and removed ones are ignored, but a changed
	 * field type makes reading fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int fields like this one default to 0 when never set, so a 0 cannot be told apart
	 * from a missing value.
	 */
	private int count;
	private int uid;
	private int bid;
	private int lid;
	private int typeId;
	private String avatar;
	private String nickname;
	private String content;
	/**
	 * Boxed Long, unlike the int fields, so it stays null until set. Unboxing it into a long while
	 * null throws NullPointerException, and the same holds for every *_dateline field.
	 */
	private Long dateline;
	private String location;
	private String seq;
	private String srctype;
	private int comments;
	private int transmits;
	/**
	 * These flags default to false. Nothing in this class ties isaudio, isvideo or ispic to
	 * whether the matching list below has elements, so callers must keep them consistent.
	 */
	private boolean invalid;
	private boolean isdelete;
	private boolean isaudio;
	private boolean isvideo;
	private boolean ispic;
	private int mention_type;
	/**
	 * The comment_ group is stored flat in this object rather than as a nested type. Each field
	 * stays 0 or null until its setter runs, so an absent group shows only through its null
	 * Strings and Long.
	 */
	private int comment_cid;
	private int comment_uid;
	private String comment_content;
	private String comment_nickname;
	private String comment_avatar;
	private String comment_username;
	private Long comment_dateline;
	private String comment_srctypeid;
	private int comment_replycid;
	/**
	 * The reply_ and favorite_ groups below follow the same flat pattern and the same defaults.
	 */
	private int reply_uid;
	private String reply_nickname;
	private String reply_avatar;
	private String reply_content;
	private Long reply_dateline;
	private int favorite_uid;
	private int favorite_fid;
	private String favorite_nickname;
	private String favorite_avatar;
	private String favorite_username;
	private Long favorite_dateline;
	private String favorite_srctypeid;
	/**
	 * The lists start empty, so getPictrues returns a non-null list unless setPictrues stores
	 * null. Serializing the object succeeds only if every element in these lists is itself
	 * serializable.
	 */
	private ArrayList<Audio> audios = new ArrayList<Audio>();
	private ArrayList<Video> videos = new ArrayList<Video>();
	private ArrayList<Pictrue> pictrues = new ArrayList<Pictrue>();
	/**
	 * Nested entry, null unless set; it is serialized together with this object, including its own
	 * lists and any further nested entry.
	 */
	private WeiboVO transimitblog;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getSrctype() {
		return srctype;
	}

	public void setSrctype(String srctype) {
		this.srctype = srctype;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getTransmits() {
		return transmits;
	}

	public void setTransmits(int transmits) {
		this.transmits = transmits;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}

	/**
	 * Uses a get prefix for a boolean while the media flags use is. JavaBeans introspection reads
	 * both forms, naming the properties isdelete, isaudio and so on, so renaming an accessor
	 * changes the property name that bean-based tools see.
	 */
	public boolean getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(boolean isdelete) {
		this.isdelete = isdelete;
	}

	public boolean isIsaudio() {
		return isaudio;
	}

	public void setIsaudio(boolean isaudio) {
		this.isaudio = isaudio;
	}

	public boolean isIsvideo() {
		return isvideo;
	}

	public void setIsvideo(boolean isvideo) {
		this.isvideo = isvideo;
	}

	public boolean isIspic() {
		return ispic;
	}

	public void setIspic(boolean ispic) {
		this.ispic = ispic;
	}

	public int getMention_type() {
		return mention_type;
	}

	public void setMention_type(int mention_type) {
		this.mention_type = mention_type;
	}

	public void setComment_cid(int comment_cid) {
		this.comment_cid = comment_cid;
	}

	public int getComment_uid() {
		return comment_uid;
	}

	public void setComment_uid(int comment_uid) {
		this.comment_uid = comment_uid;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getComment_nickname() {
		return comment_nickname;
	}

	public void setComment_nickname(String comment_nickname) {
		this.comment_nickname = comment_nickname;
	}

	public String getComment_avatar() {
		return comment_avatar;
	}

	public void setComment_avatar(String comment_avatar) {
		this.comment_avatar = comment_avatar;
	}

	public void setComment_username(String comment_username) {
		this.comment_username = comment_username;
	}

	public Long getComment_dateline() {
		return comment_dateline;
	}

	public void setComment_dateline(Long comment_dateline) {
		this.comment_dateline = comment_dateline;
	}

	public String getComment_srctypeid() {
		return comment_srctypeid;
	}

	public void setComment_srctypeid(String comment_srctypeid) {
		this.comment_srctypeid = comment_srctypeid;
	}

	public void setComment_replycid(int comment_replycid) {
		this.comment_replycid = comment_replycid;
	}

	public int getReply_uid() {
		return reply_uid;
	}

	public void setReply_uid(int reply_uid) {
		this.reply_uid = reply_uid;
	}

	public String getReply_nickname() {
		return reply_nickname;
	}

	public void setReply_nickname(String reply_nickname) {
		this.reply_nickname = reply_nickname;
	}

	public void setReply_avatar(String reply_avatar) {
		this.reply_avatar = reply_avatar;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public void setReply_dateline(Long reply_dateline) {
		this.reply_dateline = reply_dateline;
	}

	public void setFavorite_uid(int favorite_uid) {
		this.favorite_uid = favorite_uid;
	}

	public void setFavorite_fid(int favorite_fid) {
		this.favorite_fid = favorite_fid;
	}

	public String getFavorite_nickname() {
		return favorite_nickname;
	}

	public void setFavorite_nickname(String favorite_nickname) {
		this.favorite_nickname = favorite_nickname;
	}

	public String getFavorite_avatar() {
		return favorite_avatar;
	}

	public void setFavorite_avatar(String favorite_avatar) {
		this.favorite_avatar = favorite_avatar;
	}

	public void setFavorite_username(String favorite_username) {
		this.favorite_username = favorite_username;
	}

	public Long getFavorite_dateline() {
		return favorite_dateline;
	}

	public void setFavorite_dateline(Long favorite_dateline) {
		this.favorite_dateline = favorite_dateline;
	}

	public String getFavorite_srctypeid() {
		return favorite_srctypeid;
	}

	public void setFavorite_srctypeid(String favorite_srctypeid) {
		this.favorite_srctypeid = favorite_srctypeid;
	}

	public void setAudios(ArrayList<Audio> audios) {
		this.audios = audios;
	}

	public void setVideos(ArrayList<Video> videos) {
		this.videos = videos;
	}

	/**
	 * Returns the live list, so adding to it changes this entry.
	 */
	public ArrayList<Pictrue> getPictrues() {
		return pictrues;
	}

	public void setPictrues(ArrayList<Pictrue> pictrues) {
		this.pictrues = pictrues;
	}

	public WeiboVO getTransimitblog() {
		return transimitblog;
	}

	public void setTransimitblog(WeiboVO transimitblog) {
		this.transimitblog = transimitblog;
	}
}
