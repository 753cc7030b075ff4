/*
 * Shows the paged comment list for the point of interest held in StorageVO.poiDetailVO. Pages are
 * fetched on worker threads, and the results are applied on the UI thread through mHandler message
 * codes. The first page comes from StorageVO.poiDownloadVo when fromDownload is set; otherwise it
 * comes from a network request. Pull-to-refresh then fetches later pages while startpos is below
 * the total count read from the first item. startpos is static, so every instance of this activity
 * shares it, and each first load resets it.
 */
package com.zenvarex.qunawan;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.PoiCommentListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 景点点评列表页面
 */
public class PoiCommentListActivity extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = PoiCommentListActivity.class.getSimpleName();
	private Context mContext;
	private Button btnBack;// 返回
	private Button btnHome;

	private LinearLayout layoutProgress;//等待
	private HttpImpl mhttp = null;

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private TextView emptyText;
	private ArrayList<PoiVO> mListSource = new ArrayList<PoiVO>();
	private ArrayList<PoiVO> mTempListList = new ArrayList<PoiVO>();
	private PoiCommentListAdapter mAdapter = null;
	private LinearLayout.LayoutParams WClayoutParams = 
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = 
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private LinearLayout imageLinear;
	
	/**
	 * Offset of the next page to request. Message 8 advances it by eachpage after the first page
	 * is shown, and each non-empty later page advances it again, so it reads 20 after the first
	 * page and 40 after one more.
	 */
	public static int startpos = 0;
	public static int eachpage = 20;
	/**
	 * Set from the first item's getCount(). It stays 0 when no first page is shown, so
	 * pull-to-refresh then always reports the end of the data.
	 */
	private int mTotalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_comment_list);
		mContext = this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();

		// Builds a centred row of a progress spinner and black loading text, then wraps it in
		// loadingLayout.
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
		loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		emptyText = (TextView) findViewById(R.id.emptyText);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";mTotalCount:"+mTotalCount);
				// More pages are requested only while startpos is below mTotalCount. With a total
				// of 45, requests go out at offsets 20 and 40; at 60 the toast appears and message
				// 59 closes the refresh indicator.
				if (startpos < mTotalCount) {
					getMorePoiCommentList();
				} else {
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}
			}
		});
		
        mListView = mPullRefreshListView.getRefreshableView();

        imageLinear = (LinearLayout) findViewById(R.id.imageLinear);
        imageLinear.setOnClickListener(this);
		// Downloaded comments are shown directly through message 8 without a request. startpos is
		// reset first because message 8 adds one page to it.
		if (StorageVO.fromDownload) {
			mListSource = StorageVO.poiDownloadVo.getDianpinglist();
			startpos = 0;
			mHandler.sendEmptyMessage(8);
		} else {
			getPoiCommentList();
		}
	}
	
	private void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	private void getPoiCommentList() {
		Runnable r = new Runnable() {

			public void run() {
				try {
					// Reset here so the first request always starts at offset 0, whatever value an
					// earlier instance left in the static field.
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					// 执行后台操作
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put(PoiVO.KEY_CODE, String
							.valueOf(StorageVO.poiDetailVO.getCode()));
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));

					mListSource = mhttp.getPoiCommentList(mHandler,
							"https://mobileapp.example/api/mobile/qunawan/poi/poidianpinglist", params);
					// A null result shows the empty text through message 18. An empty but non-null
					// list reaches message 8, which also shows the empty text.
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
					mHandler.sendEmptyMessage(7);
				}

			}
		};
		new Thread(r).start();
	}
	
	private void getMorePoiCommentList() {
		Runnable r = new Runnable() {

			public void run() {
				try {
					// 58 turns the refresh indicator on; the finally block always sends 59 to turn
					// it off.
					mHandler.sendEmptyMessage(58);
					// 执行后台操作
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put(PoiVO.KEY_CODE, String
							.valueOf(StorageVO.poiDetailVO.getCode()));
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));

					// The page is held in mTempListList so that the list bound to the adapter is
					// only changed on the UI thread, in message 19.
					mTempListList = mhttp.getPoiCommentList(mHandler,
							"https://mobileapp.example/api/mobile/qunawan/poi/poidianpinglist", params);
					// startpos moves only past a non-empty page, so an empty or failed fetch
					// leaves the offset unchanged.
					if (mTempListList != null && mTempListList.size()>0) {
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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 6 and 7 toggle the progress panel, 8 renders the first page, 18 shows the empty
			// text, 19 appends a page, and 58 and 59 drive the refresh indicator. 0 and 9 show
			// toasts, and 9 takes its text from msg.obj.
			switch (msg.what) {
			case 0:// 网络错误
				Tools
						.showLongToast(mContext,
								getString(R.string.network_error));
				this.removeMessages(0);
				break;

			case 8:// 请求网络-景点点评列表
				if (mListSource.size() == 0) {
					showEmpty();
				} else {
					startpos += eachpage;
					// Later pages never update the total count.
					mTotalCount = mListSource.get(0).getCount();
					mListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					// Message 19 relies on mAdapter being set here. It can only arrive after this
					// branch, because more pages are fetched only when mTotalCount exceeds
					// startpos.
					mAdapter = new PoiCommentListAdapter(PoiCommentListActivity.this, mListView);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				this
						.removeMessages(8);
				break;
			case 18:// 无相应的消息
				showEmpty();
				this
						.removeMessages(18);
				break;
			case 9:// 请求网络-景点点评列表失败
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			case 6:// 景点点评列表的进度条显示
				layoutProgress.setVisibility(View.VISIBLE);
				this
						.removeMessages(6);
				break;
			case 7:// 景点点评列表的进度条关闭
				layoutProgress.setVisibility(View.GONE);
				this
						.removeMessages(7);
				break;
				
			case 58:
				mPullRefreshListView.setRefreshing(true);
				this.removeMessages(58);
				break;
			case 59:
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				this.removeMessages(59);
				break;
			case 19:
				// Appends to the same list the adapter holds, then redraws.
				mListSource.addAll(mTempListList);
				mAdapter.notifyDataSetChanged();
				this.removeMessages(19);
				break;
				
			}

		};
	};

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
			case R.id.imageLinear:
				// Hides the image strip using the animation at index 1 of
				// Tools.getAnimLeftButtom().
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				imageLinear.setVisibility(View.GONE);
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) { 
			// Exceptions other than NullPointerException are also written through Tools.writeLog,
			// with the class tag.
			Tools.writeLog(TAG+"\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage()); 
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The notification is posted again on every resume.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "景点点评页面");// Android 应用统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "景点点评页面");// Android 应用统计
	}
	
	/**
	 * 返回键：图片栏显示时先将其隐藏，否则按默认处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 makes a held key act only once. While the image strip
		// is visible, the press only hides it and never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if (imageLinear.getVisibility() == View.VISIBLE) {
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				imageLinear.setVisibility(View.GONE);
				
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Posts a notification with FLAG_NO_CLEAR under tag "QuLvYou" and id 1002. Tapping it brings
	 * this activity back to the front. PoiCouponActivity uses the same tag and id, so each screen
	 * replaces the other's notification rather than adding a second one.
	 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, PoiCommentListActivity.class);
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
}
