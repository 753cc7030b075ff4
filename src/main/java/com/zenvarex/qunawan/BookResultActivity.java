/*
 * Shows the outcome of the booking sent from BookHotelActivity, using only shared StorageVO
 * fields. A non-empty serialId means success and shows the place name, order number and total
 * price; an empty one shows the error text with just the name. Each resume reposts the booking
 * screen's ongoing notification, pointed at this screen instead, and Back or the back button
 * closes it.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;

/*******************************************************************************
 * 描述：预订结果页面
 ******************************************************************************/

public class BookResultActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "BookResultActivity";
	private Context mContext;
	// 返回按钮
	private Button btnBack;
	// 结果
	private TextView txtFeedback;
	private TextView name;
	private TextView number;
	private TextView totalprice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.bookresult);
		mContext = this;
		init();
	}

	/**
	 * 
	 * 函数介绍：初始化
	 * 
	 * 返回值：void
	 */
	private void init() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txtFeedback = (TextView) findViewById(R.id.txtFeedback);
		name = (TextView) findViewById(R.id.name);
		number = (TextView) findViewById(R.id.number);
		totalprice = (TextView) findViewById(R.id.totalprice);
		// serialId is reset to "" before each booking and then set from the response, so null or
		// empty here means no order number came back. poiDetailVO must be set in both branches.
		if (!CString.isNullOrEmpty(StorageVO.serialId)) {
			txtFeedback.setText(getResources().getString(R.string.book_success));
			name.setText(StorageVO.poiDetailVO.getName());
			number.setText(StorageVO.serialId);
			// totalprice is the string BookHotelActivity last computed, such as 1800.0.
			totalprice.setText("￥" + StorageVO.totalprice);
		} else {
			txtFeedback.setText(getResources().getString(R.string.book_error));
			name.setText(StorageVO.poiDetailVO.getName());
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenvarex.qunawan.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showNotify();
		// 页面统计
		MobileProbe.onResume(this, "酒店预订结果页面");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenvarex.qunawan.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 页面统计
		MobileProbe.onPause(this, "酒店预订结果页面");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Same guard as the booking screen: a NullPointerException only prints, and other
		// exceptions are also logged with TAG.
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				this.finish();
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// 记录日志
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}

	}

	/*
	 * 此Handler主要用于处理网络发返回结果
	 */
	private final Handler mHandler = new Handler() {
		// Runs on the main thread. Code 0 toasts the network error string and code 9 toasts
		// msg.obj through Tools.showLongToast; each removes queued duplicates of its code.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 网络错误
				removeMessages(0);
				showLongToast(getString(R.string.network_error));
				break;
			case 9: // 错误提示
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			}

		}

	};

	/**
	 * Uses the same tag "QuLvYou" and id 1002 as BookHotelActivity, so this replaces that
	 * notification and a tap returns to the result screen.
	 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent notifyIntent = new Intent(this, BookResultActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		// 设置显示在手机最上边的状态栏的图标
		myNoti.icon = R.drawable.icon_title;
		// 当当前的notification被放到状态栏上的时候，提示内容
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;

		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);

		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	/**
	 * 捕捉回退事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// A first Back press finishes and returns false; held-key repeats and other keys go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

}
