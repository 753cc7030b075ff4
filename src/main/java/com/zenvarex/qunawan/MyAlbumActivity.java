/*
 * Shows the user's photo album in a pull-to-refresh grid, fetched in pages of eachpage items.
 * getMyAlbumList loads the first page. loadMoreMyAlbumList loads each later page, started by the
 * pull gesture or by an idle scroll at the end of the grid. The cursor pair minid/picseq, read
 * from element 0 of each received page, is sent with the next request. Worker threads post codes
 * to mHandler: 8 builds the adapter, 22 appends the staged page, and isLastPage is set once a page
 * comes back short. Tapping a cell hands the list and position to ShowImageActivity through
 * StorageVO statics.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.MyAlbumAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshGridView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 我的相册页面
 */
public class MyAlbumActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MyAlbumActivity";

	public static int startpos = 0;

	/**
	 * Page size, sent as "eachpage" and also the threshold for deciding the last page.
	 */
	public static int eachpage = 20;

	private Context mContext;

	private Button btnBack;

	private Button btnHome;

	private TextView emptyText;

	private LinearLayout progressBar;

	private HttpImpl mhttp = null;

	/** 此变量用于滚动加载 */
	private int mLastItem = 0;

	/** 数据源 */
	private ArrayList<PicVO> mListSource = new ArrayList<PicVO>();

	/** 数据源 */
	private ArrayList<PicVO> mTempListSource = new ArrayList<PicVO>();

	/** 相册页面的适配器 */
	private MyAlbumAdapter mAdapter = null;

	private PullToRefreshGridView mPullRefreshGridView;

	private GridView gridView;

	/**
	 * Cursor for the next page, copied from element 0 of the most recent non-empty page; 0 on the
	 * first request.
	 */
	private int minid = 0;

	private int picseq = 0;

	private LinearLayout loadMoreLayout;

	/**
	 * Becomes true when a page returns fewer than eachpage items, and is reset only by
	 * getMyAlbumList.
	 */
	private boolean isLastPage = false;

	/**
	 * Runs on the main thread, so all grid and visibility changes happen there. removeMessages
	 * after each case drops queued duplicates of the same code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext,
						getString(R.string.network_error));
				this.removeMessages(0);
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
				// 没有数据
				if (mListSource.size() == 0) {
					showEmpty();
				} else {
					gridView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					// 列表显示数据
					mAdapter = new MyAlbumAdapter(MyAlbumActivity.this,
							gridView);
					mAdapter.setDataSource(mListSource);
					mAdapter.notifyDataSetChanged();
					gridView.setAdapter(mAdapter);
				}
				this.removeMessages(8);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			// Code 18 comes from a first load that returned null or no items.
			case 18:
				showEmpty();
				this.removeMessages(18);
				break;
			case 19:
				// 显示加载更多
				loadMoreLayout.setVisibility(View.VISIBLE);
				this.removeMessages(19);
				break;
			case 22:
				// Code 22 hides the footer and appends the staged page. An existing adapter is
				// only notified, not rebuilt.
				loadMoreLayout.setVisibility(View.GONE);
				// 列表滚动加载更多
				if (mListSource == null) {
					mListSource = new ArrayList<PicVO>();
				}
				mListSource.addAll(mTempListSource);
				if (mAdapter == null) {
					sendEmptyMessage(8);// 相册原为空，按首批数据显示
				} else {
					mAdapter.notifyDataSetChanged();
				}
				this.removeMessages(22);
				break;
			case 58:
				// Codes 58 and 59 start and stop the pull-to-refresh indicator around a load-more
				// request.
				mPullRefreshGridView.setRefreshing(true);
				this.removeMessages(58);
				break;
			case 59:
				mPullRefreshGridView.setRefreshing(false);
				// 停止下拉刷新
				mPullRefreshGridView.onRefreshComplete();
				this.removeMessages(59);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_album);
		mContext = this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);

		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
		emptyText = (TextView) findViewById(R.id.emptyText);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridView);
		// Here a pull loads the next page; it does not reload from the start. On the last page it
		// only shows a toast and sends 59 so the indicator stops.
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 未到最后一页时加载更多
						if (!isLastPage) {
							loadMoreMyAlbumList();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							mHandler.sendEmptyMessage(59);
						}
					}
				});

		gridView = mPullRefreshGridView.getRefreshableView();
		gridView.setOnItemClickListener(this);

		loadMoreLayout = (LinearLayout) findViewById(R.id.loadMoreLayout);

		// 获取相册的列表
		getMyAlbumList();
	}

	private void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
	}

	/**
	 * 获取相册的列表
	 */
	private void getMyAlbumList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// A fresh first load allows paging again.
					isLastPage = false;
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", getUserVO().getUid());
					// The first page always starts from cursor 0/0.
					params.put("minid", "0");
					params.put("picseq", "0");
					params.put("eachpage", String.valueOf(eachpage));
					// 获取我的相册列表
					mListSource = mhttp.getMyAlbumList(mHandler,
							"https://mobileapp.travelapp.example/api/mobile/account/myphotolist", params);
					if (mListSource != null && mListSource.size() > 0) {
						// The cursor comes from the first item. For example, if item 0 carries
						// minid 57 and picseq 3, the next request sends minid=57 and picseq=3.
						minid = mListSource.get(0).getMinid();
						picseq = mListSource.get(0).getPicseq();
						mHandler.sendEmptyMessage(8);
					} else {
						mHandler.sendEmptyMessage(18);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Hides the progress layout after success, empty result or caught exception
					// alike.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * 获取加载更多的列表
	 */
	private void loadMoreMyAlbumList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Empties the staging list before the new page replaces it.
					if (mTempListSource != null) {
						mTempListSource.clear();
					}
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", getUserVO().getUid());
					params.put("minid", String.valueOf(minid));
					params.put("picseq", String.valueOf(picseq));
					params.put("eachpage", String.valueOf(eachpage));
					// 获取加载更多的列表
					mTempListSource = mhttp.getMyAlbumList(mHandler,
							"https://mobileapp.travelapp.example/api/mobile/account/myphotolist", params);
					if (mTempListSource != null) {
						// The size < eachpage test also covers 0. With eachpage 20, a page of 13
						// sets isLastPage and is still appended; a page of 20 leaves paging open.
						if (mTempListSource.size() < eachpage
								|| mTempListSource.size() == 0) {
							isLastPage = true;
						}
						// An empty page sends no 22, so nothing is appended and only 59 follows.
						if (mTempListSource.size() > 0) {
							minid = mTempListSource.get(0).getMinid();
							picseq = mTempListSource.get(0).getPicseq();
							mHandler.sendEmptyMessage(22);
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Always stops the refresh indicator, even when the request throws.
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		new Thread(r).start();
	}

	@Override
	public void onClick(View v) {
		try {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnHome:
				// Home opens MainActivity and then closes this page.
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				finish();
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// firstVisibleItem表示在现时屏幕第一个ListItem在数据结构中的位置,
		// visibleItemCount表示屏幕显示了多少个项目,
		// totalItemCount表示ListView拥有多少项目
		mLastItem = firstVisibleItem + visibleItemCount;
		Log.d(TAG, "onScroll>>>>>>>>>>>>>>>>>>>>>>>>>mLastItem:" + mLastItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			try {
				Log.d(TAG, "onScrollStateChanged>>>>>>>>>>>>>>>>>>>>>>>>>mLastItem:" + mLastItem
						+ ";mAdapter.getCount():" + mAdapter.getCount()
						+ ";isLastPage:" + isLastPage);
				// A load starts only when scrolling stops with the last cell visible, such as 60
				// of 60 items, an adapter exists and more pages remain. Code 19 shows the footer
				// first.
				if (null != mAdapter && mLastItem == mAdapter.getCount()
						&& !isLastPage) {
					mHandler.sendEmptyMessage(19);
					loadMoreMyAlbumList();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:"
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Ignores positions beyond the loaded list.
			if (null != mListSource && mListSource.size() > position) {
				// ShowImageActivity receives the list and start position through these static
				// fields, not intent extras.
				StorageVO.myAlbumPosition = position;
				StorageVO.mAlbumList = mListSource;
				Intent it = new Intent();
				it.setClass(mContext, ShowImageActivity.class);
				startActivity(it);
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
	protected void onResume() {
		showNotify();

		super.onResume();
		MobileProbe.onResume(this, "相册页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "相册页面");
	}

	/**
	 * 显示系统通知
	 */
	private void showNotify() {

		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Shares tag "QuLvYou" and id 1002 with the more-apps page, so whichever page resumes last
		// replaces the notification with one that reopens itself.
		Intent notifyIntent = new Intent(this, MyAlbumActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification();
		// 不可被清除
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes this page and consumes it; repeats and other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
