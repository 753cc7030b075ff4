/*
 * Lets the user report errors in the coupon held in StorageVO.coupon. On start, a worker thread
 * fetches the error types, and handler message 8 inflates one checkbox row per type. Each checkbox
 * writes its state back into the errorList entry at its index. Submit joins the checked ids with
 * commas and, if any are checked, posts them on another thread together with the typed
 * description. The result text returns through message 10 as a toast.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.FormFile;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.ObjectVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券纠错
 * 
 */
public class CouponErrorCheckActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CouponErrorCheckActivity";
	private Context mContext;
	private HttpImpl mhttp = null;
	private Button btnBack;
	private LinearLayout layoutMore;
	private EditText errorText;
	private Button btnSubmit;
	/**
	 * Loop cursor in showCouponeError; after the loop it still points to the last entry.
	 */
	private ObjectVO vo;	
	private LinearLayout progressBar;
    /**
     * Replaced by the worker thread's result. If that result is null, size() in onClick throws,
     * the catch there handles it, and nothing is submitted.
     */
    private ArrayList<ObjectVO> errorList = new ArrayList<ObjectVO>();
	/**
	 * Comma-separated ids of the checked types, built in onClick and read later by the submit
	 * thread.
	 */
	private String ids="";
	private ProgressDialog progressDialog=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.coupon_error);
		mContext = this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		layoutMore = (LinearLayout) findViewById(R.id.layoutMore);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		errorText = (EditText) findViewById(R.id.errorText);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);

		getCouponErrorList();
	}


	
	/**
	 * Message 6 shows the progress layout, message 8 is sent only for a non-null list, and message
	 * 7 in the finally block hides the progress layout on every path.
	 */
	private void getCouponErrorList() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					errorList = mhttp.getCouponErrorList(mHandler, "https://mobileapp.travel-api.example/api/mobile/qunawan/coupon/errortypelist", params);
					if (errorList != null) {
						mHandler.sendEmptyMessage(8);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Rows are appended to layoutMore and existing views are not cleared. A divider goes between
	 * rows but not after the last: 3 types give row, line, row, line, row. Each checkbox's tag
	 * holds its index i so the listener can find its entry.
	 */
	private void showCouponeError() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		LinearLayout rowView;		
		if (errorList != null && errorList.size() > 0) {
			for (int i = 0, size = errorList.size(); i < size; i++) {
				vo = errorList.get(i);
				rowView = (LinearLayout) mInflater.inflate(R.layout.coupon_error_row, null);
				TextView moreName = (TextView) rowView.findViewById(R.id.errorName);
				moreName.setText(vo.getName());
				layoutMore.addView(rowView);
				if (i < errorList.size() - 1) {
					LinearLayout lineView = (LinearLayout) mInflater.inflate(R.layout.poi_detail_more_line, null);
					layoutMore.addView(lineView);
				}
				
				CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);
				checkBox.setTag(i);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox check = (CheckBox) v;
						// The tag is parsed back to the int index that was set when the row was
						// built.
						int id = Integer.parseInt(check.getTag().toString());
						errorList.get(id).setChecked(check.isChecked());
					}
				});
			}
		}
	}

	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A network error closes this screen, instead of leaving it open with an empty form.
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				this.removeMessages(0);
				CouponErrorCheckActivity.this.finish();//网络错误，直接返回前一界面
				break;
			case 6:
				progressBar.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:
				progressBar.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
			case 8:
				showCouponeError();
				this.removeMessages(8);
				break;
			case 10:
				// 显示提交结果
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(10);
				break;
			}
		}
	};
	
	/**
	 * The progress dialog opens on the main thread before the worker starts, and the finally block
	 * always dismisses it. The files are sent as a FormFile array, and its length is logged. The
	 * literal response "network_error" counts as failure. Otherwise the "success" flag picks
	 * either a fixed success text or the server's "data" string. Any exception skips message 10
	 * and is only printed. The finally block also clears StorageVO.tencentAuthorVO.
	 */
	private void sendErrorRoadQu() {

		progressDialog = ProgressDialog.show(mContext, getResources().getString(R.string.progress_Dialog_title),
				getResources().getString(R.string.setting_posttingdata), true);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("errorids", ids);
					params.put("desc", errorText.getText().toString());
					params.put("couponid", String.valueOf(StorageVO.coupon.getId()));
					//参数files
					ArrayList<FormFile> listFileContant = new ArrayList<FormFile>();
					if (!CString.isNullOrEmpty(null))
						listFileContant.add(new FormFile(null, "pic_file"));
					
					int iLength=listFileContant.size();
					
					//参数files-->数组
					FormFile[] listFile = new FormFile[iLength];
					if (iLength != 0) {
						for (int i = 0; i < iLength; i++) {
							listFile[i] = listFileContant.get(i);
						}
					}
					Log.d(TAG, "iLength:" + iLength);
					
					String response = HttpClient.postData("https://mobileapp.travel-api.example/api/mobile/qunawan/coupon/submiterror", params, listFile);
					String message;
					if (response.equals("network_error")) {
						message = "提交失败,网络异常了哦!";
					} else {
						JSONObject json = Parser.asJSONObject(response);
						boolean result = Parser.getBoolean("success", json);
						if (result) {
							message = "提交成功!";
						} else {
							message = Parser.getRawString("data", json);
						}
					}

					Message msg = new Message();
					msg.what = 10;
					msg.obj = message;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
					StorageVO.tencentAuthorVO = null;
				}
			}
		};
		Thread thread = new Thread(task);
		thread.start();
	}

	@Override
	public void onClick(View v) {
		try {

			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSubmit:
				// 获取用户填的错误类型
				ids="";
				for (int i = 0, size = errorList.size(); i < size; i++) {
					ObjectVO vo = errorList.get(i);
					if (vo.isChecked())
						ids = ids + "," + vo.getId();
				}
				//去除第一个逗号
				ids = (ids.length() > 0) ? ids.substring(",".length(), ids.length()) : ids;
				if (!CString.isNullOrEmpty(ids)) {
					sendErrorRoadQu();
				} else {
					Tools.showLongToast(mContext, "请选择错误类型!");
				}
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog("CouponErrorCheckActivity\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "订单错误页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "订单错误页面");
	}

	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, CouponErrorCheckActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc),appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	/**
	 * The first back press, with repeat count 0, finishes the screen and returns false. Held-key
	 * repeats fall through to default and go to super.onKeyDown, as do all other keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				CouponErrorCheckActivity.this.finish();//直接回到上一个界面
				return false;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
