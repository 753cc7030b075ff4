package com.zenvarex.qunawan.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvarex.qunawan.tencent.weibo.oauthv1.OAuthV1;

/**
 * The Tencent weibo authorize page for the "oauth" extra's request token. When the service sends
 * the page on to the callback with oauth_verifier, it returns result code 1 with the verified
 * "oauth".
 */
public class OAuthV1AuthorizeWebView extends Activity {
	private static final String TAG = "OAuthV1AuthorizeWebView";
	public static final int RESULT_CODE = 1;
	private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/authorize?oauth_token=";
	private OAuthV1 oAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oAuth = (OAuthV1) getIntent().getSerializableExtra("oauth");
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier != null) {
					Log.d(TAG, "verified>>>>>>");
					view.stopLoading();
					oAuth.setOauthVerifier(verifier);
					Intent data = new Intent();
					data.putExtra("oauth", oAuth);
					setResult(RESULT_CODE, data);
					finish();
				}
			}
		});
		webView.loadUrl(AUTHORIZE_URL + oAuth.getOauthToken());
	}
}
