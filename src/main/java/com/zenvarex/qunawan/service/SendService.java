/*
 * Sends each post or sign-in broadcast to the server and tells the user how it went. The receiver
 * is registered in onCreate and removed in onDestroy, so broadcasts only arrive while the service
 * exists. Each broadcast is handled on its own thread by send, which posts the extras and the
 * chosen place as a multipart request. Any failure, meaning no reply, the "network_error" text, a
 * reply whose success is false, or an exception, leaves a non-null message; the send is then kept
 * as a draft of the current user. Either way a toast is posted back through mHandler.
 */
package com.zenvarex.qunawan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvarex.qunawan.QNWApplication;
import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.FormFile;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.DraftVo;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 后台发送服务: 接收微博(0)、签到(1)、点评(2)的发送广播, 发到服务器; 发送失败的存入草稿箱
 */
public class SendService extends Service {

	private static final String TAG = "SendService";
	public static final String ACTION_SEND = "com.raodqu.qulvyou.send";
	private static final String URL_SEND = "https://mobileapp.service.example/api/mobile/blog/sendblog";

	/**
	 * Created with the service on the main thread, so the toast posted at the end of send runs
	 * there and not on the worker thread.
	 */
	private Handler mHandler = new Handler();

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			Log.d(TAG, "onReceive>>>>>>>>>>>>>>>>>>>>>>>>>>" + intent.getStringExtra(DraftVo.KEY_TYPE));
			// 发送的景点信息在发送方的StorageVO.poiDetailVO里; 发送方说不带景点的(游记、优惠券的分享)不带
			final PoiDetailVO poi = StorageVO.poiDetailVO != null && intent.getBooleanExtra(DraftVo.KEY_WITHPOI, true)
					? StorageVO.poiDetailVO : new PoiDetailVO();
			// The place is picked before the thread starts, so a later change to
			// StorageVO.poiDetailVO does not affect this send; the network call stays off the
			// receiving thread.
			new Thread(new Runnable() {
				public void run() {
					send(intent, poi);
				}
			}).start();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within the app.
		registerReceiver(mReceiver, new IntentFilter(ACTION_SEND), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void send(Intent intent, PoiDetailVO poi) {
		String type = intent.getStringExtra(DraftVo.KEY_TYPE);
		String content = intent.getStringExtra(DraftVo.KEY_CONTENT);
		String photoPath = intent.getStringExtra(DraftVo.KEY_MPHOTOPATH);
		String star = intent.getStringExtra(DraftVo.KEY_STAR);
		QNWApplication app = (QNWApplication) getApplication();
		String message = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", app.getToken());
			params.put("typeid", type);
			params.put("content", content);
			params.put("srctype", "1");
			params.put("code", poi.getCode() == null ? "" : poi.getCode());
			params.put("lid", String.valueOf(poi.getLid()));
			params.put("lat", String.valueOf(poi.getLat()));
			params.put("lng", String.valueOf(poi.getLng()));
			params.put("city", poi.getCityname() == null ? "" : poi.getCityname());
			// star goes to the server only when the broadcast carries one.
			if (star != null) {
				params.put("star", star);
			}
			params.put("sinacheck", intent.getBooleanExtra(DraftVo.KEY_SINACHECK, false) ? "1" : "0");
			params.put("tencentcheck", intent.getBooleanExtra(DraftVo.KEY_TENCENTCHECK, false) ? "1" : "0");
			// With no photo path an empty array, not null, goes to postData.
			FormFile[] files = new FormFile[0];
			if (!CString.isNullOrEmpty(photoPath)) {
				files = new FormFile[] { new FormFile(photoPath, "pic_file") };
			}
			String backStr = HttpClient.postData(URL_SEND, params, files);
			Log.d(TAG, "send>>>>>>>>>>>>>>>>>>>>>>" + backStr);
			if (backStr == null || backStr.equals("network_error")) {
				message = getString(R.string.network_error);
			} else {
				JSONObject json = Parser.asJSONObject(backStr);
				if (!Parser.getBoolean("success", json)) {
					// The server's "data" text is the failure message; it is also stored in the
					// draft.
					message = Parser.getRawString("data", json);
				}
			}
		} catch (Exception e) {
			// Falls back to toString so message is never null here, and every exception counts as
			// a failure.
			message = e.getMessage() != null ? e.getMessage() : e.toString();
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
		int[] texts;
		// Type "1" uses the sign-in texts and "2" the review texts; any other type, "0" or null
		// included, uses the share texts. Index 0 is success, 1 failure.
		if ("1".equals(type)) {
			texts = new int[] { R.string.send_sigin_success, R.string.send_sigin_faile };
		} else if ("2".equals(type)) {
			texts = new int[] { R.string.send_dianping_success, R.string.send_dianping_faile };
		} else {
			texts = new int[] { R.string.send_share_success, R.string.send_share_faile };
		}
		if (message != null) {
			// 发送失败, 存入草稿箱
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			UserVO user = app.getUserVo();
			// A null dateLine makes saveDrafe create a new draft stamped with the current time;
			// with no signed-in user it is stored under uid "".
			Tools.saveDrafe(pref, user != null ? user.getUid() : "", null, type, content, photoPath, star, message,
					poi.getName(), String.valueOf(poi.getLid()), String.valueOf(poi.getLat()),
					String.valueOf(poi.getLng()), poi.getCode());
		}
		final String text = getString(message == null ? texts[0] : texts[1]);
		mHandler.post(new Runnable() {
			public void run() {
				Tools.showLongToast(SendService.this, text);
			}
		});
	}
}
