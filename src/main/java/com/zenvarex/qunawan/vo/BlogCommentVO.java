/*
 * A mutable holder for one comment entry: three integer ids, text fields and a long dateline, each
 * stored and returned unchanged by its setter and getter.
 */
package com.zenvarex.qunawan.vo;

/**
 * @describe 微博评论的VO
 */
public class BlogCommentVO {

	private String avatar;
	/**
	 * Integer ids default to 0 when unset, so a 0 cannot tell an unset id from a stored one.
	 */
	private int bid;
	private int cid;
	private String comment;
	/**
	 * A long, so values above the int limit of 2147483647 are kept whole.
	 */
	private long dateline;
	private String nickname;
	private String srctype;
	private int uid;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSrctype() {
		return srctype;
	}

	public void setSrctype(String srctype) {
		this.srctype = srctype;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
