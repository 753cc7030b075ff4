/*
 * Carries one user's login state for three channels as independent strings: a uid for the roadqu
 * channel, a group of sina fields and a group of tencent fields. Nothing here checks, derives or
 * clears a value, so callers decide which group is filled and when.
 */
package com.zenvarex.qunawan.vo;

public class AuthorVO {

	private String roadquUid;//登录路趣渠道Uid
	
	/**
	 * The sina group holds an access token, a secret, an expiry, a remind value, a start time and
	 * a uid. All are strings, so any time arithmetic needs the caller to parse them.
	 */
	private String sinaAccessToken; //新浪的Token
	private String sinaTokenSecret;   //口令
	private String sinaExpiresIn;  //过期时间
	private String sinaRemindIn; 
	/**
	 * Per its comment, this records when the token was obtained; no format is enforced, so it must
	 * be read in whatever format the writer used.
	 */
	private String sinaBeginTime;  //记录当前时间
	private String sinaUid;


	/**
	 * The tencent group holds a verifier, a token, a token secret and a client IP. Nothing ties it
	 * to the sina group, so both groups can be set at once.
	 */
	private String tencent_oauth_verifier;//腾讯微博的口令
	private String tencent_oauth_token;  //腾讯微博的Token
	private String tencent_oauth_token_secret;
	private String tencent_client_ip;

	public String getRoadquUid() {
		return roadquUid;
	}

	public void setRoadquUid(String roadquUid) {
		this.roadquUid = roadquUid;
	}

	public String getSinaAccessToken() {
		return sinaAccessToken;
	}

	public void setSinaAccessToken(String sinaAccessToken) {
		this.sinaAccessToken = sinaAccessToken;
	}

	public String getSinaTokenSecret() {
		return sinaTokenSecret;
	}

	public void setSinaTokenSecret(String sinaTokenSecret) {
		this.sinaTokenSecret = sinaTokenSecret;
	}

	public String getSinaExpiresIn() {
		return sinaExpiresIn;
	}

	public void setSinaExpiresIn(String sinaExpiresIn) {
		this.sinaExpiresIn = sinaExpiresIn;
	}

	public String getSinaRemindIn() {
		return sinaRemindIn;
	}

	public void setSinaRemindIn(String sinaRemindIn) {
		this.sinaRemindIn = sinaRemindIn;
	}

	public String getSinaBeginTime() {
		return sinaBeginTime;
	}

	public void setSinaBeginTime(String sinaBeginTime) {
		this.sinaBeginTime = sinaBeginTime;
	}

	public String getSinaUid() {
		return sinaUid;
	}

	public void setSinaUid(String sinaUid) {
		this.sinaUid = sinaUid;
	}

	public String getTencent_oauth_verifier() {
		return tencent_oauth_verifier;
	}

	public void setTencent_oauth_verifier(String tencentOauthVerifier) {
		tencent_oauth_verifier = tencentOauthVerifier;
	}

	public String getTencent_oauth_token() {
		return tencent_oauth_token;
	}

	public void setTencent_oauth_token(String tencentOauthToken) {
		tencent_oauth_token = tencentOauthToken;
	}

	public String getTencent_oauth_token_secret() {
		return tencent_oauth_token_secret;
	}

	public void setTencent_oauth_token_secret(String tencentOauthTokenSecret) {
		tencent_oauth_token_secret = tencentOauthTokenSecret;
	}

	public String getTencent_client_ip() {
		return tencent_client_ip;
	}

	public void setTencent_client_ip(String tencentClientIp) {
		tencent_client_ip = tencentClientIp;
	}
}
