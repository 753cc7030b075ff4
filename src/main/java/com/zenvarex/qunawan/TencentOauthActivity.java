/*
 * Runs the Tencent Weibo OAuth 1.0 sign-in. onCreate sets the consumer key and secret on an
 * OAuthV1 object, swaps in a fresh QHttpClient and fetches a request token on a background thread.
 * It then opens OAuthV1AuthorizeWebView for a result. onActivityResult exchanges the returned
 * object for an access token and, on success, stores it in StorageVO.tencentAuthorVO. Failures
 * reach the handler, which shows a toast and finishes.
 */
package com.zenvarex.qunawan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zenvarex.qunawan.tencent.weibo.oauthv1.OAuthV1;
import com.zenvarex.qunawan.tencent.weibo.oauthv1.OAuthV1Client;
import com.zenvarex.qunawan.tencent.weibo.utils.QHttpClient;
import com.zenvarex.qunawan.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;

/**
 * 腾讯微博授权
 * 
 */
public class TencentOauthActivity extends BaseActivity
{
	private static String TAG = "TencentOauthActivity";
	private Context mContext;

	private OAuthV1 oAuth;
	/**
	 * The callback given to OAuthV1 is the literal text "null", not a null reference.
	 */
	private String oauthCallback = "null";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauthv1);

		mContext = this;

		oAuth = new OAuthV1(oauthCallback);
		oAuth.setOauthConsumerKey("YOUR_TENCENT_APP_KEY");
		oAuth.setOauthConsumerSecret("YOUR_TENCENT_APP_SECRET");

		// 关闭旧连接并换用新的 HTTP 客户端
		OAuthV1Client.getQHttpClient().shutdownConnection();
		// The new client must be in place before requestToken, so the token calls use it.
		OAuthV1Client.setQHttpClient(new QHttpClient());

		requestToken();
	}

	/** 执行请求之 获取未被授权的Request Token */
	private void requestToken() {
		// The token request runs off the main thread. If it throws, the network-error message
		// is sent and no authorize page opens.
		Runnable r = new Runnable() {
			public void run() {
				try {

					// The returned object replaces oAuth and is the one serialized into the
					// "oauth" extra for the web view.
					oAuth = OAuthV1Client.requestToken(oAuth);

					Intent intent = new Intent(TencentOauthActivity.this, OAuthV1AuthorizeWebView.class);
					intent.putExtra("oauth", oAuth);
					// Request code 1 is the value onActivityResult checks.
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
					// The handler belongs to the main thread, so the toast and finish for message
					// 0 run there even though this code runs on the worker thread.
					mHandler.sendEmptyMessage(0);
				}
			}
		};

		(new Thread(r)).start();
	}

	@Override
	public void onBackPressed() {

		// The connection is shut down before finishing, whichever of the two back paths runs.
		OAuthV1Client.getQHttpClient().shutdownConnection();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both shut down the connection, finish and return false.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

			OAuthV1Client.getQHttpClient().shutdownConnection();
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other request code, or a result other than the web view's RESULT_CODE, leaves the
		// screen open with nothing changed.
		if (requestCode == 1 && resultCode == OAuthV1AuthorizeWebView.RESULT_CODE) {
			oAuth = ((OAuthV1) data.getExtras().getSerializable("oauth"));
			try {
				// If accessToken throws, the network-error message is sent and nothing is stored.
				oAuth = OAuthV1Client.accessToken(oAuth);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
				return;
			}

			// Status 2 is handled as a failure: oAuth.getMsg() is sent as message 9 and shown as
			// the toast text.
			if (oAuth.getStatus() == 2) {
				Message msg = new Message();
				msg.what = 9;
				msg.obj = oAuth.getMsg();
				mHandler.sendMessage(msg);

			} else {

				Log.d(TAG, "getTencentToken>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				Tools.showLongToast(mContext, getString(R.string.setting_author_successful));

				// The signed-in object is kept in the shared StorageVO for other screens, and then
				// the client is shut down and the screen closes.
				StorageVO.tencentAuthorVO = oAuth;
				OAuthV1Client.getQHttpClient().shutdownConnection();
				finish();
			}
		}
	}

	/**
	 * Code 0 reports a network error and 9 shows the server message; both close the screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				showLongToast(getString(R.string.network_error));
				finish();
				removeMessages(0);
				break;

			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				finish();
				removeMessages(9);
				break;

			default:
				break;
			}

		}

	};
}
