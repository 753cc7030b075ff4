/*
 * Shows a paged list of coupons for the item held in StorageVO.lyqDetailVO, either from a locally
 * stored download or fetched from the server. Fetches run on background threads and report back
 * only through mHandler, whose message codes toggle the progress panel and refresh spinner, bind
 * the first page or append later pages on the main thread. The offset startpos advances by
 * eachpage after each non-empty page, and pull-to-refresh loads more only while it is below the
 * total taken from the first item. Tapping a row stores that coupon in StorageVO and opens the
 * detail screen, and each resume reposts an uncancellable status-bar notification.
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

import com.zenvarex.qunawan.adapter.CouponiListAdapter;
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

public class LYQCouponListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "LYQCouponListActivity";

	/**
	 * Static, so the paging offset is shared by every instance of this screen; both initial load
	 * paths reset it to 0 before the first page is bound.
	 */
	public static int startpos = 0;
	public static int eachpage = 20;

	private Button btnBack;
	private LinearLayout layoutProgress;
	private TextView emptyText;
	private Context mContext;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;

	private HttpImpl mhttp = null;

	/**
	 * Total coupon count reported by the server, read from the first item of the first page; until
	 * then it stays 0, so pulling loads nothing.
	 */
	private int mTotalCount = 0;
	private ArrayList<CouponDetailVO> mListSource = new ArrayList<CouponDetailVO>();
	/**
	 * Written by the paging thread and read in message 19 on the main thread, which appends it to
	 * mListSource.
	 */
	private ArrayList<CouponDetailVO> mTempListList = new ArrayList<CouponDetailVO>();

	private CouponiListAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyq_coupon_list);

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
										+ startpos + ";mTotalCount:"
										+ mTotalCount);
						// With eachpage 20 and a total of 45: the first page sets startpos to 20,
						// pulls then fetch at 20 and 40, moving it to 40 and 60, and the next pull
						// finds 60 not below 45 and only shows the end-of-data toast.
						if (startpos < mTotalCount) {
							getMoreCouponList();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							// Message 59 must still be sent on this branch, otherwise the refresh
							// header would stay spinning.
							mHandler.sendEmptyMessage(59);
						}

					}
				});

		mListView = mPullRefreshListView.getRefreshableView();

		mListView.setOnItemClickListener(this); // 设置条目监听器

		// The download branch binds stored data without a network call; message 8 is queued and
		// only handled after init returns, so the list assigned below is already in place when it
		// is read.
		if (StorageVO.fromDownload) {
			startpos = 0;
			mHandler.sendEmptyMessage(7);
			mListSource = StorageVO.lyqDownloadVo.getCouponlist();
			mHandler.sendEmptyMessage(8);
		} else {
			getPoiList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showNotify();
	}

	private void getPoiList() {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Resets the offset before building the request so the first page is always
					// asked for from position 0.
					startpos = 0;
					mHandler.sendEmptyMessage(6);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", StorageVO.lyqDetailVO
							.getId());
					params.put("startpos",
							String.valueOf(startpos));
					params.put("eachpage",
							String.valueOf(eachpage));
					mListSource = mhttp.getCouponList(mHandler, "https://mobileapp.coupons.example/api/mobile/qunawan/lyq/couponlist", params);

					// A null result leaves the list untouched, while an empty one still reaches
					// message 8 and shows the empty text.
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
					// Sent from finally so the progress panel hides on success and on each caught
					// exception alike.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
	}

	private void getMoreCouponList() {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(58);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", StorageVO.lyqDetailVO
							.getId());
					params.put("startpos",
							String.valueOf(startpos));
					params.put("eachpage",
							String.valueOf(eachpage));

					mTempListList = mhttp.getCouponList(mHandler, "https://mobileapp.coupons.example/api/mobile/qunawan/lyq/couponlist", params);

					// The offset moves forward only when rows came back, so a failed or empty
					// fetch retries the same position on the next pull.
					if (mTempListList != null && mTempListList.size() > 0) {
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

	/**
	 * 初始化Handler...
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; each case also removes any further queued messages with the
			// same code.
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext,
						getString(R.string.network_error));
				removeMessages(0);
				break;

			case 9:
				// Shows whatever text was attached as msg.obj.
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;

			case 58:
				mPullRefreshListView.setRefreshing(true);
				removeMessages(58);
				break;

			case 59:
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;

			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;

			case 7:
				layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;

			case 8:

				if (mListSource != null && mListSource.size() != 0) {
					// Counts the first page as consumed, so the next pull requests from eachpage
					// onward.
					startpos += eachpage;
					mTotalCount = mListSource.get(0).getCount();
					emptyText.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// A new adapter is built for each first-page load; message 19 later relies on
					// it to append pages.
					mAdapter = new CouponiListAdapter(LYQCouponListActivity.this, mListView);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				} else {
					emptyText.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				removeMessages(8);
				break;

			case 19:

				// Appending into the list the adapter already holds and then notifying redraws the
				// new rows without rebinding.
				mListSource.addAll(mTempListList);

				mAdapter.notifyDataSetChanged();
				removeMessages(19);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		try {
			Intent it = new Intent();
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
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "onItemClick>>>>>>>>>>>>>>>>>>>>>>>>position:" + position);
		try {
			// The position bound check keeps a stale tap from indexing past the current list.
			if (mListSource != null && mListSource.size() > position) {
				StorageVO.coupon = mListSource.get(position);
				// Clearing the flag marks the coupon as coming from this list rather than from a
				// stored download.
				StorageVO.fromDownload = false;
				Intent it = new Intent();
				it.setClass(mContext, CouponDetailActivity.class);
				startActivity(it);

				startAnim();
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
	 * 发送通知...
	 */
	private void showNotify() {
		// 获取系统通知管理器
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建一个跳转到活动界面的"意图"
		Intent notifyIntent = new Intent(this, LYQCouponListActivity.class);
		// 设置"启动模式"
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// 创建一个“延迟的”“意图”,然后交给Android系统.什么时候条件满足了,然后启动这个"意图".
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		// 给状态栏的通知信息添加标志: 不可被清除
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		// 设置通知提示
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		// 该属性设置通知时的指示灯
		myNoti.defaults = Notification.DEFAULT_LIGHTS;

		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);

		// Posting again with the same tag and id replaces the earlier notification, so repeated
		// resumes keep a single entry.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}
}
