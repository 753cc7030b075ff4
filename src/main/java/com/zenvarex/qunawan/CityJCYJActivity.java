/*
 * Shows a city's travel notes in a pull-to-refresh list, fetched page by page from a web service.
 * init sets up the views and starts getCityLYQList on a worker thread. Both loaders send numbered
 * codes to mHandler, which shows the progress bar, renders the first page through a YoujiAdapter
 * and appends later pages. Paging is tracked in the static fields startpos and mTotalCount, which
 * the threads and the handler both update. Tapping a row passes only its yid through StorageVO to
 * YouJiDetailActivity, and onResume posts the status-bar notification again.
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
import com.zenvarex.qunawan.adapter.YoujiAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 城市精彩游记页面
 */
public class CityJCYJActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private final static String TAG = "CityJCYJActivity";
	/**
	 * Server-reported total, read from the first row of the first page. It stays 0 until then, so
	 * pulls before that point end in the last-row toast.
	 */
	private static int mTotalCount = 0;// 定义上拉刷新总数量
	/**
	 * Next page offset. It is static, so it is shared with any other instance of this activity,
	 * and it is reset to 0 at the start of each first-page load.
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
	private ArrayList<YouJiVo> mListSource = new ArrayList<YouJiVo>();
	/**
	 * Temporary holder for a fetched extra page. Case 19 copies it into mListSource on the UI
	 * thread.
	 */
	private ArrayList<YouJiVo> mTempListListSource = new ArrayList<YouJiVo>();
	private Context mContext;
	// 定义适配器
	private YoujiAdapter mAdapter = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.city_jcyj);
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
						// For example, with a total of 30, the first page sets startpos to 20. One
						// pull loads the page at 20 and raises startpos to 40, and the next pull
						// reports the end.
						if (startpos < mTotalCount) {
							getMoreCityLYQList();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							// Code 59 is sent here because no load was started, and the refresh
							// state begun by the pull must still be ended.
							mHandler.sendEmptyMessage(59);
						}
					}
				});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		// The load starts last so the views that case 8 uses are already in place.
		getCityLYQList();
	}
	

	

	@Override
	protected void onResume() {
		super.onResume();
		// The notification is re-posted on every resume with the same tag and id, so it replaces
		// any earlier one instead of stacking.
		showNotify();
		MobileProbe.onResume(this, "城市精彩游记页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "城市精彩游记页面");
	}

	/*** 联网获取城市精彩游记列表 ***/
	private void getCityLYQList() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// 数据从0开始
					startpos = 0;
					// Both counters are reset inside the worker thread, before the request is
					// built.
					mTotalCount = 0;
					// The finally block always sends 7, so the progress bar shown by 6 is hidden
					// even after an exception.
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("cityid", String.valueOf(StorageVO.cityDetailVO
							.getCityid()));
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));

					mListSource = mhttp
							.getYoujiList(
									mHandler,
									"https://api.example/api/mobile/qunawan/poi/youjilist",
									params);
					// Nothing is rendered if the result is null. An empty list still goes to case
					// 8 and shows emptyText.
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
	 * 上拉加载下一页游记列表
	 */
	private void getMoreCityLYQList() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// Code 58 marks the refresh as running. The finally block sends 59 to end it
					// on both success and failure.
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("cityid", String.valueOf(StorageVO.cityDetailVO
							.getCityid()));
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));

					mTempListListSource = mhttp
							.getYoujiList(
									mHandler,
									"https://api.example/api/mobile/qunawan/poi/youjilist",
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
		Intent notifyIntent = new Intent(this, CityJCYJActivity.class);
		// REORDER_TO_FRONT makes a tap on the notification bring an existing instance forward
		// instead of opening another.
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

		// The handler is built on the UI thread, so its cases run there and can change views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络异常
			case 0:
				// Codes 0 and 9 are not sent in this file. The handler is passed to HttpImpl with
				// each request.
				Tools.showLongToast(mContext,
						getString(R.string.network_error));
				// Each case drops any pending copies of its own code, so repeats queued close
				// together are handled once.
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
					// After the first page, startpos equals eachpage, which is 20, and the total
					// comes from the first row's getCount().
					mTotalCount =mListSource.get(0).getCount();
					emptyText.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// The adapter is built only on the first page. Case 19 depends on it and only
					// notifies it.
					mAdapter = new YoujiAdapter(CityJCYJActivity.this,mListView);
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
				// Rows are added to the list the adapter already holds, so existing rows keep
				// their positions before the redraw.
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
		
		// arg2 indexes mListSource directly. Only the yid is copied into a fresh YouJiVo, which is
		// handed over through StorageVO instead of Intent extras.
		if (mListSource != null && mListSource.get(arg2) != null) {
			YouJiVo vo = new YouJiVo();
			vo.setYid(mListSource.get(arg2).getYid());
			StorageVO.YouJiVo = vo;
			Intent it = new Intent();
			it.setClass(mContext, YouJiDetailActivity.class);
			mContext.startActivity(it);
		}
		
	}
}
