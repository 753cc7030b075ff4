/*
 * Shows the travel-circle list for the city held in StorageVO.cityDetailVO, loading it in pages of
 * eachpage rows, with pull-to-refresh fetching the next page. Requests run on plain background
 * threads and reach the UI only through mHandler: 6 and 7 show and hide the progress overlay, 8
 * binds the first page, 19 appends a later page, and 58 and 59 start and stop the pull indicator.
 * startpos and mTotalCount carry the paging position from the first load to later pulls. Until
 * message 8 has set mTotalCount, every pull ends with the last-row toast. Tapping a row hands that
 * item's URL to Tools.redirectByCity.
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
import com.zenvarex.qunawan.adapter.SpecialAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.SpecialVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class CityLYQActivity extends BaseActivity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

	private static final String TAG = "CityLYQActivity";
	
	private PullToRefreshListView mPullRefreshListView;
	private TextView emptyText;
	private Button btnBack;	
	private LinearLayout layoutProgress;
	private ListView mListView;
	
	private HttpImpl mhttp = null;	
	private Context mContext;
	private ArrayList<SpecialVO> mListSource =  new ArrayList<SpecialVO>();
	private ArrayList<SpecialVO> mTempListListSource =  new ArrayList<SpecialVO>();
	/**
	 * Total row count the server reports, read from the first item's getCount() when message 8
	 * binds. It is static, so it is shared by every instance of this activity.
	 */
	private static int mTotalCount  = 0 ;
	/**
	 * Offset of the next page to request, also static and shared. The first load resets it, and it
	 * then moves forward by eachpage for each page received.
	 */
	public static int startpos = 0;
	public static int eachpage = 20;

	private SpecialAdapter mAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.city_lyq);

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
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						
						Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";hotCount:"+mTotalCount);
						// Example: the first page makes startpos 20 and the total is 45. The first
						// pull asks for offset 20 and moves startpos to 40; the second asks for 40
						// and moves it to 60. The third finds 60 >= 45 and only shows the toast.
						if(startpos<mTotalCount) {
							getMoreCityLYQList();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							// No request starts on this branch, so message 59 is sent here to
							// clear the pull indicator.
							mHandler.sendEmptyMessage(59);
						}
					}
		});
		
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);		
		
		getCityLYQList();		
	}

	@Override
	protected void onResume() {		
		super.onResume();	
		showNotify();
		
		MobileProbe.onResume(this, "城市旅游圈页面");
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		
		MobileProbe.onPause(this, "城市旅游圈页面");
	}	
	
	private void getCityLYQList() {
		// Cleared before the thread starts, so a pull made while the first load is running goes to
		// the last-row branch rather than fetching.
		mTotalCount = 0;
		
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				try {
					// Reset on the worker thread. Message 8 later adds eachpage, so after a
					// non-empty first page the next pull asks for offset 20.
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token",getToken());
					params.put("cityid", String.valueOf(StorageVO.cityDetailVO.getCityid()));	
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage",String.valueOf(eachpage));
					// mHandler is passed into the request, so the request can post its own
					// messages to the UI.
					mListSource = mhttp.getCityLYQList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/lyq/lyqlist", params);
					
					// A non-null list always goes to message 8, even when it is empty. The handler
					// then shows emptyText instead of the list.
					if(mListSource!=null) {
						mHandler.sendEmptyMessage(8);
					}					
				} catch(NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so the overlay is hidden after success, after a null
					// result and after each caught exception.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(task).start();		
		
	}	
	
	private void getMoreCityLYQList() {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(58);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("cityid",String.valueOf(StorageVO.cityDetailVO.getCityid()));	
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					mTempListListSource = mhttp.getCityLYQList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/lyq/lyqlist", params);
						
					if (mTempListListSource != null) {
						// Advanced only when a result arrives, so a failed pull retries the same
						// offset next time.
						startpos+=eachpage;
						mHandler.sendEmptyMessage(19);
					}
					
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Ends the pull indicator whether the page loaded or not.
					mHandler.sendEmptyMessage(59);
				}

			}
		};
		new Thread(task).start();				
	}
	
	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper. Each case
	 * removes queued copies of its own code, so a burst of identical messages is handled once.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
					layoutProgress.setVisibility(View.VISIBLE);
					removeMessages(6);
					break;

			case 7:
					layoutProgress.setVisibility(View.GONE);
					removeMessages(7);
					break;
				
			// This class never sends codes 0 and 9 itself. Code 9 expects msg.obj to be set,
			// because it calls toString() on it.
			case 0:
					Tools.showLongToast(mContext, getString(R.string.network_error));
					removeMessages(0);
					break;

			case 9:
					Tools.showLongToast(mContext, msg.obj.toString());
					removeMessages(9);
					break;					
					
			case 8:				
					if (mListSource != null&& mListSource.size() != 0) {
						startpos+=eachpage;
						// The total is taken from the first row only, on the assumption that every
						// row carries the same count.
						mTotalCount = mListSource.get(0).getCount();	
						
						emptyText.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						
						// A fresh adapter is built for each first load and bound to the current
						// mListSource. Message 19 then grows that same list in place.
						mAdapter = new SpecialAdapter(CityLYQActivity.this);
						mAdapter.setDataSource(mListSource);
						
						mListView.setAdapter(mAdapter);												
					} else {
						emptyText.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}

					removeMessages(8);
					break;
					
			case 19:
					// The list is grown in place, so notifyDataSetChanged is enough to show the
					// new rows without rebinding the adapter.
					mListSource.addAll(mTempListListSource);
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

			}
		};
	};
	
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
		}catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, CityLYQActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,notifyIntent, 0);
		Notification myNoti = new Notification();
		// FLAG_NO_CLEAR keeps the notification from being swiped away, and tapping it brings this
		// activity back to the front.
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		// CityListActivity uses the same tag and id, so whichever activity resumed last replaces
		// the other's notification.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position is used directly as the index into mListSource.
		if(mListSource!=null && mListSource.get(position)!=null) {
			Tools.redirectByCity(mListSource.get(position).getUrl(), mContext);
		}		
	}	
	
}
