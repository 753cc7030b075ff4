/*
 * Shows a paged list of check-ins for the place held in StorageVO.poiDetailVO, and opens a
 * full-screen overlay when a photo in the list is tapped. Pages are fetched on new background
 * threads through HttpImpl.getSignInList, and each thread posts numbered messages to mHandler,
 * which is where the view changes happen: 6/7 show and hide progress, 8 installs the first page,
 * 19 appends a later page, 58/59 start and stop the pull indicator, and 18 shows the empty text.
 * The paging offset startpos is shared between the worker threads and the handler. mTotalCount,
 * taken from the first item, stops pull-to-refresh once the offset reaches it.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.PoiSigninListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PoiSigninListActivity extends BaseActivity implements OnClickListener {
	private static String TAG = "PoiSigninListActivity";
	/**
	 * Offset of the next page to request. Because it is static, every instance of this activity
	 * shares it. It goes back to 0 on each first load and moves forward by eachpage after each
	 * non-empty page.
	 */
	public static int startpos = 0;
	/**
	 * Page size sent to the server, and also the step by which startpos moves forward.
	 */
	public static int eachpage = 20;

	private Context mContext;
	private LinearLayout layoutProgress;
	private Button btnBack, btnHome;
	private PullToRefreshListView mPullRefreshListView;
	private HttpImpl mhttp = null;
	private TextView emptyText;
	/**
	 * Backs the adapter. The first load replaces it wholesale, and message 19 extends it in place.
	 */
	private ArrayList<PoiVO> mListSource = new ArrayList<PoiVO>();
	/**
	 * Carries the most recent extra page from the worker thread to message 19, which appends it.
	 */
	private ArrayList<PoiVO> mTempListList = new ArrayList<PoiVO>();
	private ListView mListView;
	private LazyImageLoader mLazyImageLoader = null;
	private PoiSigninListAdapter mAdapter = null;
	private LinearLayout imageLinear, loadingLayout;
	/**
	 * Created in init and used to size each ViewScroll placed inside imageLinear.
	 */
	private static LayoutParams parm;
	// 用于显示图片的视图
	private ViewScroll vs;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT);
	private ProgressBar progressBar;
	/**
	 * Total number of check-ins, read from the first item of the first page. It stays 0 until that
	 * page arrives, so a pull before then only shows the end-of-data toast.
	 */
	private int mTotalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_signin_list);
		mContext = this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(this);
		layout.addView(progressBar, WClayoutParams);
		TextView textView = new TextView(this);
		textView.setText(getString(R.string.text_loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(Color.TRANSPARENT);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		emptyText = (TextView) findViewById(R.id.emptyText);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Each pull loads the next page until the offset reaches the total. With 45 check-ins,
		// startpos is 20 after the first page, and pulls load pages at 20 and 40, reaching 60.
		// After that, 60 ≥ 45 shows the toast, and message 59 closes the indicator.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:" + startpos + ";"
						+ "mTotalCount:" + mTotalCount);
				if (startpos < mTotalCount) {
					getMoreMySigninList();
				} else {
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();

		parm = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageLinear = (LinearLayout) findViewById(R.id.imageLinear);
		imageLinear.setOnClickListener(this);

		// Runs last, because the handler messages it triggers touch the views found above.
		getPoiSigninList();
	}

	private void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 取得签到列表
	 */
	private void getPoiSigninList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Resets the offset so that a fresh load always asks for the first page.
					// Message 8 then moves it forward on the main thread.
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					// If StorageVO.poiDetailVO is null, the NullPointerException is caught below,
					// and only the progress is hidden.
					params.put("code", StorageVO.poiDetailVO.getCode());
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					mListSource = mhttp.getSignInList(mHandler,
							"https://mobileapp.tourapp.example/api/mobile/qunawan/poi/checkinlist", params);
					// A null result shows the empty text through 18. An empty but non-null list
					// reaches 8, which shows the same empty text.
					if (mListSource != null) {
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
					// Hides the progress whether the request succeeded or threw. Exceptions are
					// only printed.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * 获取更多数据
	 */
	private void getMoreMySigninList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Shows the pull indicator while the request runs.
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("code", StorageVO.poiDetailVO.getCode());
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					mTempListList = mhttp.getSignInList(mHandler,
							"https://mobileapp.tourapp.example/api/mobile/qunawan/poi/checkinlist", params);
					// The offset moves forward only for a non-empty page, so a failed or empty
					// request asks for the same offset on the next pull. It is updated on this
					// thread before 19 is posted.
					if (mTempListList != null && mTempListList.size() > 0) {
						startpos = startpos + eachpage;
						mHandler.sendEmptyMessage(19);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Always ends the pull, including after an exception, so the indicator never
					// stays spinning.
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper. Every view
	 * change from the worker threads goes through here. Each case also drops any queued duplicates
	 * of its own code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));// 网络错误
				removeMessages(0);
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
				if (mListSource.size() == 0) {
					showEmpty();
				} else {
					// Moves the offset past the first page, for example from 0 to 20.
					startpos = startpos + eachpage;
					// Every item is expected to carry the total count, so the first item is used.
					mTotalCount = mListSource.get(0).getCount();
					mListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					// A new adapter is built on each first load and given the photo click
					// listener.
					mAdapter = new PoiSigninListAdapter(PoiSigninListActivity.this, mListView);
					mAdapter.setOnClickListener(onClickListener);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				removeMessages(8);
				break;
			case 9:
				// msg.obj must be non-null here, because its text becomes the toast.
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			case 18:
				showEmpty();
				removeMessages(18);
				break;
			case 19:
				// mAdapter exists by this point: a later page can only be requested once
				// mTotalCount is above 0, and mTotalCount is set only in case 8 alongside the
				// adapter.
				mListSource.addAll(mTempListList);
				mAdapter.notifyDataSetChanged();
				removeMessages(19);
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
			default:
				break;
			}
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped view's tag holds the photo URL. A missing tag throws here.
			String photoUrl = v.getTag().toString();
			loadSyncImage(photoUrl);
		}
	};

	/**
	 * 加载并显示大图
	 */
	private void loadSyncImage(String photoUrl) {
		Log.d(TAG, "loadSyncImage>>>>>>>>>>>>>>>>>>>>>>>" + photoUrl);
		imageLinear.setVisibility(View.VISIBLE);
		imageLinear.startAnimation(Tools.getAnimLeftButtom()[0]);
		mHandler.sendEmptyMessage(6);
		try {
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					try {
						Bitmap bitmap = null;
						if (imageDrawable != null) {
							imageLinear.removeAllViews();
							// Assumes the loader always returns a BitmapDrawable. Any other type
							// fails the cast.
							BitmapDrawable bd = (BitmapDrawable) imageDrawable;
							bitmap = bd.getBitmap();
							vs = new ViewScroll(PoiSigninListActivity.this, bitmap, imageLinear, true);
							imageLinear.addView(vs, parm);
						} else {
							imageLinear.removeAllViews();
							bitmap = BitmapFactory.decodeResource(PoiSigninListActivity.this.getResources(),
									R.drawable.image_not_found_b);
							if (bitmap != null) {
								vs = new ViewScroll(PoiSigninListActivity.this, bitmap, imageLinear, true);
								imageLinear.addView(vs, parm);
							}
						}
						if (bitmap != null && bitmap.isRecycled()) {
							bitmap.recycle();
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} finally {
						mHandler.sendEmptyMessage(7);
					}
				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				finish();
				break;
			// Tapping the overlay closes it with the reverse animation.
			case R.id.imageLinear:
				imageLinear.setVisibility(View.GONE);
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Posts the ongoing notification on every resume, then reports the page name to
		// MobileProbe.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "景点签到列表页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "景点签到列表页面");
	}

	/**
	 * 显示常驻通知栏
	 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, PoiSigninListActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bol = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// While the overlay is open, Back only closes it and skips super, so the activity
			// stays open.
			if (imageLinear.getVisibility() == View.VISIBLE) {
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				imageLinear.setVisibility(View.GONE);
			} else {
				bol = super.onKeyDown(keyCode, event);
			}
		} else {
			bol = super.onKeyDown(keyCode, event);
		}
		return bol;
	}

	
}
