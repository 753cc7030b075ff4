package com.zenvarex.qunawan.tencent.weibo.oauthv1;

import java.io.Serializable;

/**
 * The state of one Tencent weibo OAuth 1.0 sign-in: the app's consumer key and secret, the
 * callback, the token, secret and verifier got along the way, and how the last step ended
 * (status 2 is a failure, whose server text is in msg). It travels between the screens as an
 * Intent extra.
 */
public class OAuthV1 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oauthCallback;
	private String oauthConsumerKey;
	private String oauthConsumerSecret;
	private String oauthToken;
	private String oauthTokenSecret;
	private String oauthVerifier;
	private int status = 0;
	private String msg;

	public OAuthV1(String oauthCallback) {
		this.oauthCallback = oauthCallback;
	}

	public void setOauthConsumerKey(String oauthConsumerKey) {
		this.oauthConsumerKey = oauthConsumerKey;
	}

	public void setOauthConsumerSecret(String oauthConsumerSecret) {
		this.oauthConsumerSecret = oauthConsumerSecret;
	}

	public String getOauthCallback() {
		return oauthCallback;
	}

	public String getOauthConsumerKey() {
		return oauthConsumerKey;
	}

	public String getOauthConsumerSecret() {
		return oauthConsumerSecret;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public void setOauthTokenSecret(String oauthTokenSecret) {
		this.oauthTokenSecret = oauthTokenSecret;
	}

	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public String getOauthVerifier() {
		return oauthVerifier;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
