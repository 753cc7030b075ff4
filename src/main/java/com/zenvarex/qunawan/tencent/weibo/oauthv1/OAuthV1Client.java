package com.zenvarex.qunawan.tencent.weibo.oauthv1;

import android.util.Base64;

import com.zenvarex.qunawan.tencent.weibo.utils.QArrayList;
import com.zenvarex.qunawan.tencent.weibo.utils.QHttpClient;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The OAuth 1.0 steps of a Tencent weibo sign-in (request token, access token) and the HMAC-SHA1
 * signing that every Tencent weibo request goes through.
 */
public class OAuthV1Client {
	private static final String REQUEST_TOKEN_URL = "https://open.t.qq.com/cgi-bin/request_token";
	private static final String ACCESS_TOKEN_URL = "https://open.t.qq.com/cgi-bin/access_token";
	private static QHttpClient qHttpClient = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return qHttpClient;
	}

	public static void setQHttpClient(QHttpClient client) {
		qHttpClient = client;
	}

	/** Gets an unauthorized request token and its secret for oAuth's consumer and callback. */
	public static OAuthV1 requestToken(OAuthV1 oAuth) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("oauth_callback", oAuth.getOauthCallback()));
		return readTokens(oAuth, qHttpClient.httpGet(REQUEST_TOKEN_URL, sign(REQUEST_TOKEN_URL, params, oAuth, "1.0")));
	}

	/** Trades the authorized request token and its verifier for an access token and secret. */
	public static OAuthV1 accessToken(OAuthV1 oAuth) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("oauth_verifier", oAuth.getOauthVerifier()));
		return readTokens(oAuth, qHttpClient.httpGet(ACCESS_TOKEN_URL, sign(ACCESS_TOKEN_URL, params, oAuth, "1.0")));
	}

	/** A reply without a token and secret is a failure: status 2, the reply text in msg. */
	private static OAuthV1 readTokens(OAuthV1 oAuth, String reply) throws Exception {
		String token = null, secret = null;
		for (String pair : reply.trim().split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals("oauth_token")) {
				token = URLDecoder.decode(kv[1], "UTF-8");
			} else if (kv.length == 2 && kv[0].equals("oauth_token_secret")) {
				secret = URLDecoder.decode(kv[1], "UTF-8");
			}
		}
		if (token == null || secret == null) {
			oAuth.setStatus(2);
			oAuth.setMsg(reply);
		} else {
			oAuth.setOauthToken(token);
			oAuth.setOauthTokenSecret(secret);
			oAuth.setStatus(0);
		}
		return oAuth;
	}

	/**
	 * Adds the OAuth protocol parameters (consumer key, oAuth's token if it has one, nonce,
	 * timestamp, version) to params, signs a GET of url with them by HMAC-SHA1 under the consumer
	 * secret and token secret, and returns the query string with oauth_signature.
	 */
	public static String sign(String url, QArrayList params, OAuthV1 oAuth, String oauthVersion) throws Exception {
		params.add(new BasicNameValuePair("oauth_consumer_key", oAuth.getOauthConsumerKey()));
		params.add(new BasicNameValuePair("oauth_token", oAuth.getOauthToken()));
		params.add(new BasicNameValuePair("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
		params.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
		params.add(new BasicNameValuePair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		params.add(new BasicNameValuePair("oauth_version", oauthVersion));
		List<String> pairs = new ArrayList<String>();
		for (NameValuePair p : params) {
			pairs.add(encode(p.getName()) + "=" + encode(p.getValue()));
		}
		Collections.sort(pairs);
		StringBuilder query = new StringBuilder();
		for (String p : pairs) {
			query.append(query.length() == 0 ? "" : "&").append(p);
		}
		String base = "GET&" + encode(url) + "&" + encode(query.toString());
		String key = encode(oAuth.getOauthConsumerSecret()) + "&" + encode(oAuth.getOauthTokenSecret());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		return query + "&oauth_signature=" + encode(signature);
	}

	/** RFC 3986 percent-encoding, as OAuth signs; null is "". */
	private static String encode(String s) throws Exception {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
