/*
 * Shows a paged hotel list and opens a hotel's detail screen when a row is tapped. getHotelList
 * loads the first page and getMoreHotelList loads later pages, each on its own background thread,
 * using the search values held in StorageVO. The threads store results in mHotelListSource or
 * mTempHotelListList and then post numeric codes to mHandler. mHandler runs on the main thread and
 * applies the changes to the views and the adapter. A fixed notification is posted again on every
 * resume.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.TicketAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.TicketVO;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class HotelListActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "BookResultActivity";
	// 列表资源
	private ArrayList<TicketVO> mHotelListSource = null;
	// 临时接收的酒店集合
	private ArrayList<TicketVO> mTempHotelListList = null;
	private ListView mHotelListView;
	private Button btnBack;
	private HttpImpl mhttp;
	private TicketAdapter mHotelAdapter;
	private Context mContext;
	private PullToRefreshListView mHotelListPullRefreshListView;
	/**
	 * Offset sent as "startpos" for the next request. It starts at 0 and grows by eachPage only
	 * when a page returns rows.
	 */
	private int hotelStartPos;
	private int eachPage = 30;
	/**
	 * Total row count taken from the first item of the first page in message 10. The pull listener
	 * compares hotelStartPos with it to decide whether more pages exist.
	 */
	private int hotelCount;
	private LinearLayout layoutProgress;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.hotel_list);
		mContext = this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.emptyText);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);

		mHotelListPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listHotel);

		// Example with eachPage 30 and hotelCount 75: pulls request offsets 30 and then 60, which
		// moves hotelStartPos to 90. The next pull finds 90 < 75 false, so it only shows the
		// toast.
		mHotelListPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 判断数据是否到最后一笔
						if (hotelStartPos < hotelCount) {
							getMoreHotelList();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							// No request is made on this branch, so message 59 is still needed to
							// clear the pull indicator.
							mHandler.sendEmptyMessage(59);
						}
					}
				});

		mHotelListView = mHotelListPullRefreshListView.getRefreshableView();
		mHotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are indexed by the adapter position in mHotelListSource, so a tap before
				// the first page has loaded does nothing.
				if (mHotelListSource != null
						&& mHotelListSource.get(position) != null) {
					// The chosen id reaches the next screen through the shared static field, not
					// through intent extras.
					StorageVO.hotelid = mHotelListSource.get(position).getId();

					Intent it = new Intent();
					it.setClass(mContext, HotelDetailActivity.class);
					startActivity(it);
					startAnim();
				}

			}
		});
		getHotelList();
	}

	private void getHotelList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// The first load runs only while no list is held. Calling it again after a
					// successful load makes no request and only hides the progress view in
					// finally.
					if (mHotelListSource == null) {
						// Paging state is reset here so the first request always starts at offset
						// 0.
						hotelCount = 0;
						hotelStartPos = 0;
						mHandler.sendEmptyMessage(6);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
						params.put("startpos", String.valueOf(hotelStartPos));
						params.put("eachpage", String.valueOf(eachPage));
						params.put("comedate", DateTime
								.getTimeMillisByDate(StorageVO.hotelComeData));
						params.put("leavedate", DateTime
								.getTimeMillisByDate(StorageVO.hotelLeaveDate));
						params.put("pricerange", StorageVO.hotelPrice);
						params.put("keyword",
								URLEncoder.encode(StorageVO.hotelKeyWorld));

						// Latitude and longitude are sent only when there is no keyword, so
						// location is used only for searches without text.
						if (CString.isNullOrEmpty(StorageVO.hotelKeyWorld)) {
							params.put("lat",
									String.valueOf(StorageVO.latSelected));
							params.put("lng",
									String.valueOf(StorageVO.lngSelected));
						}
						mHotelListSource = mhttp
								.getHotelList(
										mHandler,
										"https://mobileapp.example/api/mobile/qunawan/book2/hotellist",
										params);
						// An empty result is stored as null so a later call to getHotelList passes
						// the guard and retries. Message 38 swaps the list for the empty text.
						if (mHotelListSource != null
								&& mHotelListSource.size() > 0) {
							hotelStartPos += eachPage;
							mHandler.sendEmptyMessage(10);
						} else {
							mHotelListSource = null;
							mHandler.sendEmptyMessage(38);
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The progress view is hidden on every outcome, including the caught
					// exceptions, which otherwise leave the screen unchanged.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
	}

	private void getMoreHotelList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Message 58 turns the pull indicator on from the worker thread. Message 59 in
					// finally turns it off again.
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", String.valueOf(hotelStartPos));
					params.put("eachpage", String.valueOf(eachPage));
					params.put("comedate", DateTime
							.getTimeMillisByDate(StorageVO.hotelComeData));
					params.put("leavedate", DateTime
							.getTimeMillisByDate(StorageVO.hotelLeaveDate));
					params.put("pricerange", StorageVO.hotelPrice);
					params.put("keyword", StorageVO.hotelKeyWorld);
					params.put("keyword",
							URLEncoder.encode(StorageVO.hotelKeyWorld));

					if (CString.isNullOrEmpty(StorageVO.hotelKeyWorld)) {
						params.put("lat",
								String.valueOf(StorageVO.latSelected));
						params.put("lng",
								String.valueOf(StorageVO.lngSelected));
					}
					mTempHotelListList = mhttp
							.getHotelList(
									mHandler,
									"https://mobileapp.example/api/mobile/qunawan/book2/hotellist",
									params);
					// An empty or failed page leaves hotelStartPos unchanged, so the next pull
					// asks for the same offset again.
					if (mTempHotelListList != null
							&& mTempHotelListList.size() > 0) {
						hotelStartPos += eachPage;
						mHandler.sendEmptyMessage(19);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		new Thread(r).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and reposts the same notification.
		showNotify();
		MobileProbe.onResume(this, "酒店列表页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "酒店列表页面");
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Every view change happens here on the main thread. Worker threads only assign the list
	 * fields and then send a code. Code 6 and code 7 show and hide progress, 10 binds the first
	 * page, 19 appends a page, 38 shows the empty state, 58 and 59 start and stop refreshing, and
	 * 0 and 9 show toasts.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				removeMessages(0);
				showLongToast(getString(R.string.network_error));
				break;
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;
			case 9:
				// Code 9 expects msg.obj to carry the text to show.
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			case 10:
				mHotelListPullRefreshListView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				
				// Message 10 is sent only after a non-empty first page, so item 0 exists here.
				hotelCount=mHotelListSource.get(0).getCount();
				// The adapter is given the same list object that case 19 later extends with
				// addAll, so notifyDataSetChanged is enough to show new rows.
				mHotelAdapter = new TicketAdapter(HotelListActivity.this,
						mHotelListView);
				mHotelAdapter.setHotel(true);
				mHotelAdapter.setDataSource(mHotelListSource);
				mHotelListView.setAdapter(mHotelAdapter);
				mHotelAdapter.notifyDataSetChanged();
				removeMessages(10);
				break;
			case 19:
				mHotelListSource.addAll(mTempHotelListList);
				mHotelAdapter.notifyDataSetChanged();
				removeMessages(19);
				break;
			case 38:
				mHotelListPullRefreshListView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				removeMessages(38);
				break;
			case 58:
				mHotelListPullRefreshListView.setRefreshing(true);
				removeMessages(58);
				break;
			case 59:
				mHotelListPullRefreshListView.setRefreshing(false);
				mHotelListPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;

			default:
				break;
			}

		}
	};

	/** 通知栏显示 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, HotelListActivity.class);

		// If this activity already exists in the task, tapping the notification brings it to the
		// front instead of stacking a new copy.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification();
		// 通知不可被清除
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		// 通知栏显示所用到的图标
		myNoti.icon = R.drawable.icon_title;
		// 通知栏的Ticker显示内容
		myNoti.tickerText = getString(R.string.app_name);
		// 通知时闪灯
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		// 描述通知所显示的具体内容
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);
		// The tag and id stay fixed, so each call replaces the previous notification rather than
		// adding another one.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

}
