/*
 * Lists the coupons for the point of interest in StorageVO.poiDetailVO. A worker thread fetches
 * the whole list in one request, and mHandler applies the result on the UI thread. Tapping an item
 * stores it in StorageVO.coupon and opens CouponDetailActivity. Pull-to-refresh loads nothing
 * more; it only reports the end of the data and closes the indicator.
 */
package com.zenvarex.qunawan;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.PoiCouponAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 景点优惠券列表
 */
public class PoiCouponActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btnBack;//返回
	private PullToRefreshListView mPullRefreshListView;
	private ListView listCoupon;
	private PoiCouponAdapter couponAdapter = null;
	/**
	 * Stays null until the request returns and may remain null. Both message 63 and onItemClick
	 * check it for null before use.
	 */
	private ArrayList<CouponDetailVO> mCouponListSource = null;
	private Context mContext;
	private HttpImpl mhttp;
	private LinearLayout progressBar;
	private TextView emptyText;
	private TextView couponTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreateWitustomHeader(savedInstanceState, R.layout.youhuijuan);
		
		mContext = this;
		init();
	}
	
	
	private void init() {
		mhttp = new HttpImpl();
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		couponTitle = (TextView) findViewById(R.id.couponTitle);
		// The title is trimmed so that null becomes empty and names over 7 characters are cut. A
		// 10-character name shows its first 7 characters followed by "...".
		String name = StorageVO.poiDetailVO.getName();
		if (name == null) {
			name = "";
		}
		if (name.length() > 7) {
			name = name.substring(0, 7) + "...";
		}
		couponTitle.setText(name);
		
		emptyText = (TextView) findViewById(R.id.emptyText);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Every pull reaches the end at once, because the whole list arrives in a single request.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				Tools.showLongToast(mContext, "已经到最后一条数据");
				mHandler.sendEmptyMessage(62);
				
			}
		});
		listCoupon = mPullRefreshListView.getRefreshableView();
		listCoupon.setOnItemClickListener(this);
        progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
		getCouponList();
	}
	
	private void getCouponList() {
		Runnable r = new Runnable() {

			public void run() {
				try {
					mHandler.sendEmptyMessage(6);
					// 执行后台操作
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					// No startpos or eachpage parameters are sent here, unlike the comment list
					// request.
					params.put("code", StorageVO.poiDetailVO.getCode());
					
					mCouponListSource = mhttp.getPoiCouponList(mHandler,
							"https://mobileapp.example/api/mobile/qunawan/coupon/poicoupon", params);
					// 63 is sent even for a null result, and case 63 shows the empty text for null
					// or empty lists. After an exception, 63 is not sent; only 7 closes the
					// progress panel.
					mHandler.sendEmptyMessage(63);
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
		new Thread(r).start();
	}
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 网络错误
				Tools
						.showLongToast(mContext,
								getString(R.string.network_error));
				this.removeMessages(0);
				break;
				
			case 6: // 优惠券列表显示进度条
				progressBar.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;

			case 7: // 优惠券列表关闭进度条
				progressBar.setVisibility(View.GONE);
				this.removeMessages(7);
				break;

			case 63:// 获得优惠券列表
				// A non-empty list gets a fresh adapter each time. Otherwise the pull list is
				// hidden and the empty text is shown.
				if (mCouponListSource != null && mCouponListSource.size() > 0) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					couponAdapter = new PoiCouponAdapter(
							PoiCouponActivity.this);
					couponAdapter.setDataSource(mCouponListSource);
					listCoupon.setAdapter(couponAdapter);
				} else {
					mPullRefreshListView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}
				this.removeMessages(63);
				break;
				
			case 62:
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				this.removeMessages(62);
				break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:// 返回
			finish();
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The size check keeps position inside the list before it is read.
		if (mCouponListSource!=null && mCouponListSource.size() > position) {
			Intent it = new Intent();
			CouponDetailVO vo = mCouponListSource.get(position);
			// The chosen coupon is passed through the static StorageVO.coupon rather than the
			// Intent, and fromDownload is cleared before the detail screen opens.
			StorageVO.fromDownload = false;
			StorageVO.coupon = vo;
			it.setClass(mContext, CouponDetailActivity.class);
			startActivity(it);
		}
		
	}
	@Override
	protected void onResume() {
		showNotify();
		super.onResume();
		MobileProbe.onResume(this,"优惠卷页面");//Android 应用统计
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this,"优惠卷页面");//Android 应用统计
	}
	
    /**
     * Uses the same tag "QuLvYou" and id 1002 as the comment list, so resuming here replaces that
     * notification. Tapping it brings this activity back to the front.
     */
    private void showNotify() {
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, PoiCouponActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0,
                notifyIntent, 0);
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        
        myNoti.setLatestEventInfo(this, getString(R.string.app_name),
                getString(R.string.app_title_desc), appIntent);
        notiManager.notify("QuLvYou", 1002, 
                myNoti);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the activity directly and returns false; repeats go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
