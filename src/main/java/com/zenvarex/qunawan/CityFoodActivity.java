/*
 * Shows a city's food places in a pull-to-refresh list and loads them page by page from a web
 * service. init wires up the views and starts getCityFoodList on a background thread. That thread,
 * and later getMoreCityFoodList, reach the UI only by posting numbered codes to mHandler, which
 * shows or hides the progress bar, builds the adapter for the first page and appends later pages.
 * Paging state lives in the static fields startpos and mTotalCount, which both the worker threads
 * and the handler change. Tapping a row stores its code in StorageVO and opens PoiDetailActivity,
 * and each resume posts a status-bar notification again.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.CityFoodAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CityFoodVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 城市周边-美食页面
 */
public class CityFoodActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final static String TAG = "CityFoodActivity";
	/**
	 * Total row count, taken from the first item of the first page. It is 0 until that page is
	 * rendered, so a pull made before then always takes the last-row branch.
	 */
	private static int mTotalCount = 0;// 定义上拉刷新总数量
	/**
	 * Offset of the next page to request. It is static, so it is shared by every instance of this
	 * activity, and each first-page load resets it to 0.
	 */
	public static int startpos = 00; // 开始显示的位置，即已经显示了的数目
	public static int eachpage = 20;// 每页显示的条数
	// 声明控件
	private Button btnBack;
	private LinearLayout layoutProgress;
	private TextView emptyText;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	// 联网获取数据对象
	private HttpImpl mhttp = null;
	// 定义列表数据源
	private ArrayList<CityFoodVO> mListSource = new ArrayList<CityFoodVO>();
	/**
	 * Holds the latest extra page until case 19 of the handler merges it into mListSource on the
	 * UI thread.
	 */
	private ArrayList<CityFoodVO> mTempListListSource = new ArrayList<CityFoodVO>();
	private Context mContext;
	// 定义适配器
	private CityFoodAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.city_food_list);
		mContext = this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		layoutProgress.setVisibility(View.VISIBLE);
		emptyText = (TextView) findViewById(R.id.emptyText);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						Log.d("PullToRefreshScrollView",
								"onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"
										+ startpos + ";hotCount:" + mTotalCount);
						// Worked example: with a total of 45, the first page leaves startpos at
						// 20. Pulls then load pages at 20 and 40, leaving startpos at 60, and the
						// next pull shows the last-row toast.
						if (startpos < mTotalCount) {
							getMoreCityFoodList();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							// No load runs in this branch, so 59 is sent here to end the refresh
							// state that the pull started.
							mHandler.sendEmptyMessage(59);
						}
					}
				});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);

		// The first load starts only after mListView and the listeners are set, because case 8 of
		// the handler writes into mListView.
		getCityFoodList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The notification is posted again on every resume. Because the tag and id are the same
		// each time, it replaces the earlier one instead of adding another.
		showNotify();
		MobileProbe.onResume(this, "城市周边美食页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "城市周边美食页面");
	}

	/*** 联网获取城市周边美食列表 ***/
	private void getCityFoodList() {
		// 总数从0开始，直到本次加载成功
		mTotalCount = 0;
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// 数据从0开始
					startpos = 0;
					// Codes 6 and 7 bracket the request. Code 7 is sent from finally, so the
					// progress bar is hidden even when the request throws.
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("cityid", String.valueOf(StorageVO.cityDetailVO
							.getCityid()));
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));

					mListSource = mhttp
							.getCityFoodList(
									mHandler,
									"https://api.example/api/mobile/qunawan/city/food",
									params);
					// A null result skips rendering. An empty list still reaches case 8, which
					// shows emptyText in place of the list.
					if (mListSource != null) {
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
		new Thread(r).start();

	}

	/**
	 * 上拉加载下一页美食列表
	 */
	private void getMoreCityFoodList() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// Code 58 shows the refresh state, and the finally block always sends 59 to
					// end it, whether or not the page loaded.
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("cityid", String.valueOf(StorageVO.cityDetailVO
							.getCityid()));
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));

					mTempListListSource = mhttp
							.getCityFoodList(
									mHandler,
									"https://api.example/api/mobile/qunawan/city/food",
									params);
					if (mTempListListSource != null) {
						// 添加一个数组的起始位置，决定下一个数组的读取
						startpos += eachpage;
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
	public void onClick(View v) {
		try {

			switch (v.getId()) {

			case R.id.btnBack:
				finish();
				break;

			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	// 在状态栏显示通知
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, CityFoodActivity.class);
		// When the notification is tapped, REORDER_TO_FRONT brings an existing instance of this
		// activity forward instead of stacking a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		CharSequence appName = getString(R.string.app_name);
		CharSequence appInfo = getString(R.string.app_title_desc);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;// 通知不能被清除
		myNoti.icon = R.drawable.icon_title;// 设置通知图标
		myNoti.tickerText = appName;
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, appName, appInfo, appIntent);

		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	/**
	 * 线程间通信
	 */
	private Handler mHandler = new Handler() {

		// The handler is created on the UI thread with the default looper, so each case runs there
		// and may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络异常
			case 0:
				// Codes 0 and 9 are not sent in this file. mHandler is handed to HttpImpl with
				// each request.
				Tools.showLongToast(mContext,
						getString(R.string.network_error));
				// Each case removes any queued copies of its own code, so a burst of the same
				// message is handled once.
				removeMessages(0);
				break;
			// 启动进度条
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;

			// 关闭进度条
			case 7:
				layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;
			// 渲染列表
			case 8:
				if (mListSource == null || mListSource.size() == 0) {
					emptyText.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					// 改变数组初始位置
					startpos += eachpage;
					// After the first page, startpos is 0 plus eachpage, which is 20.
					mTotalCount = mListSource.get(0).getCount();
					emptyText.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// The adapter is created only here. Case 19 relies on it and only notifies it
					// after appending rows.
					mAdapter = new CityFoodAdapter(CityFoodActivity.this);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				removeMessages(8);
				break;

			// 弹出提示框
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			// 追加下一页数据
			case 19:
				// Rows are appended to the same list the adapter holds, so earlier rows stay in
				// place and notifyDataSetChanged redraws them.
				mListSource.addAll(mTempListListSource);
				mAdapter.notifyDataSetChanged();
				removeMessages(19);
				break;
			// 开始刷新
			case 58:
				mPullRefreshListView.setRefreshing(true);

				removeMessages(58);
				break;
			// 刷新完成
			case 59:
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Intent it = new Intent();
		// arg2 is used directly as the index into mListSource. Rows with a blank code are ignored.
		// The code and the cleared fromDownload flag go through StorageVO, because the Intent
		// carries no extras.
		if (mListSource != null && mListSource.get(arg2) != null
				&& mListSource.get(arg2).getCode().trim().length() > 0) {
			StorageVO.fromDownload = false;
			StorageVO.poicode = mListSource.get(arg2).getCode();
			it.setClass(mContext, PoiDetailActivity.class);
			startActivity(it);
		}
	}

}
