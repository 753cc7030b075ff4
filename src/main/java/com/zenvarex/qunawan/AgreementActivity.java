/*
 * Shows the user agreement by loading a fixed web page into a WebView when the screen is created,
 * and reports resume and pause of this page to the analytics probe.
 */
package com.zenvarex.qunawan;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.cnzz.mobile.android.sdk.MobileProbe;

public class AgreementActivity extends Activity{
	
	private static final String TAG = "AgreementActivity";
	
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		initLayout();
	}
	
	private void initLayout(){
		webview = (WebView) findViewById(R.id.agreement_webview);
		// The page is fetched each time the screen is created, so showing it needs a network
		// connection.
		webview.loadUrl("http://www.travelguide.example/pages/user/term.htm");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this, "应用协议页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "应用协议页面");
	}
}
