package com.zenvarex.qunawan.tencent.weibo.utils;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP client the Tencent weibo requests go through. shutdownConnection closes its connections
 * for good; a new authorization takes a new client.
 */
public class QHttpClient {
	private static final String TAG = "QHttpClient";
	private final DefaultHttpClient httpClient = new DefaultHttpClient();

	public QHttpClient() {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20 * 1000);
	}

	/** GET url?queryString; the reply body as text. */
	public String httpGet(String url, String queryString) throws Exception {
		Log.d(TAG, "httpGet>>>>>>" + url);
		HttpResponse response = httpClient.execute(new HttpGet(url + "?" + queryString));
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	public void shutdownConnection() {
		httpClient.getConnectionManager().shutdown();
	}
}
