package com.zenvarex.qunawan.tencent.weibo.api;

import com.zenvarex.qunawan.tencent.weibo.oauthv1.OAuthV1;
import com.zenvarex.qunawan.tencent.weibo.oauthv1.OAuthV1Client;
import com.zenvarex.qunawan.tencent.weibo.utils.QArrayList;
import com.zenvarex.qunawan.tencent.weibo.utils.QHttpClient;

import org.apache.http.message.BasicNameValuePair;

/**
 * Tencent weibo user calls, signed with the given OAuth version ("1.0").
 */
public class UserAPI {
	private static final String USER_INFO_URL = "https://open.t.qq.com/api/user/info";
	private final String oauthVersion;

	public UserAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	/** The signed-in user's profile, as the service's text in format ("json"). */
	public String info(OAuthV1 oAuth, String format) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", format));
		QHttpClient client = new QHttpClient();
		try {
			return client.httpGet(USER_INFO_URL, OAuthV1Client.sign(USER_INFO_URL, params, oAuth, oauthVersion));
		} finally {
			client.shutdownConnection();
		}
	}
}
