/*
 * Lets the user pick a city in the province whose id is in StorageVO.shengfenid, and returns the
 * chosen city to the calling activity. The first request has no offset and runs on a background
 * thread. Pull-to-refresh then asks the same endpoint for pages of eachpage rows starting at
 * startpos. Worker threads affect the UI only through mHandler's codes: 6 and 7 for the progress
 * overlay, 8 to bind the first result, 19 to append a page, and 59 to stop the pull indicator.
 * Choosing a row sets RESULT_OK with the chosen CityVO under "cityvo" and finishes.
 */
package com.zenvarex.qunawan;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.CityAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CityVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class CityListActivity extends BaseActivity implements View.OnClickListener,android.widget.AdapterView.OnItemClickListener {

	private static final String TAG = "CityListActivity";
	
	private PullToRefreshListView mPullRefreshListView;
	private TextView emptyText;
	private Button btnBack;
	private ListView mListView;
	private LinearLayout layoutProgress;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	/**
	 * WClayoutParams sizes the progress spinner, and FFlayoutParams lets the loading text fill the
	 * rest of that row.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
	private HttpImpl mhttp = null;
	private Context mContext;
	private ArrayList<CityVO> mListSource = new ArrayList<CityVO>();
	private ArrayList<CityVO> mTempListListSource = new ArrayList<CityVO>();
	private CityAdapter mAdapter = null;
	/**
	 * These three fields are static, so they are shared by every instance of this activity.
	 * mTotalCount stays 0 until message 8 reads it.
	 */
	private static int mTotalCount  = 0 ;
	public static int startpos = 0;
	public static int eachpage = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout goes through BaseActivity's onCreateWitustomHeader instead of setContentView.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.city_list);
		mContext = this;
		init();
	}
		
	@Override
	protected void onResume() {
		showNotify();	
		
		super.onResume();
		MobileProbe.onResume(this, "城市选择列表页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobileProbe.onPause(this, "城市选择列表页面");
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
		loadingLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(android.graphics.Color.TRANSPARENT);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);		
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		
		emptyText = (TextView) findViewById(R.id.emptyText);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						
						Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";hotCount:"+mTotalCount);
						// Example: the first load returns 20 rows of a 50-row total, so startpos
						// is 20 and the pull asks for offset 20. After two pulls return 20 rows
						// each, startpos reaches 60 and the next pull only shows the toast.
						if(startpos<mTotalCount) {
							getMoreCityCiceroneList();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							// No request starts on this branch, so 59 is sent here to release the
							// pull indicator.
							mHandler.sendEmptyMessage(59);
						}
					}
		});
		
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);		
		
		getCityListByShengfenId();
	}

	
	
	private void getCityListByShengfenId() {
		// Reset before the thread starts, so pulls made during the first load do not fetch.
		mTotalCount = 0;
		
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				try {
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token",getToken());
					// The first request sends only token, hascount and pid. It has no startpos or
					// eachpage.
					params.put("hascount", "true");
					params.put("pid", StorageVO.shengfenid);
					mListSource = mhttp.getCityListByShengfenId(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/city/list", params);
					
					if(mListSource!=null) {
						// The offset is set from the actual row count of the first batch, and
						// message 8 does not advance it. For example, 20 rows make the next pull
						// request offset 20.
						startpos+=mListSource.size();
						mHandler.sendEmptyMessage(8);
					}					
				} catch(NullPointerException e) {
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
		new Thread(task).start();		
		
	}	
	
	private void getMoreCityCiceroneList() {
		
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token",getToken());
					params.put("hascount", "true");
					params.put("pid", StorageVO.shengfenid);
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					// Later pages come from the same endpoint through getCityCiceroneList, with
					// the offset added.
					mTempListListSource = mhttp.getCityCiceroneList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/city/list", params);
					
					// An empty or null page leaves startpos unchanged and posts no 19, so the next
					// pull asks for the same offset again.
					if(mTempListListSource!=null && mTempListListSource.size()>0) {
						startpos+=eachpage;
						mHandler.sendEmptyMessage(19);
					}					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so the pull indicator stops on success, on an empty page
					// and after a caught exception.
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		new Thread(task).start();		
		
	}		
	
	/**
	 * Bound to the main thread's looper because the field is initialised with the activity. Each
	 * case removes queued copies of its own code.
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
				
			case 0:
				showLongToast(getString(R.string.network_error));
				removeMessages(0);
				break;

			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;								
				
			case 8:

				// Code 8 is posted only after the worker saw a non-null list, so size() is safe
				// here. Zero rows shows emptyText.
				if (mListSource.size()==0) {					
					
					mListView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					// The total comes from the first row's count and decides how many pulls may
					// still fetch.
					mTotalCount = mListSource.get(0).getCount();
					
					mListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);

					// The adapter receives the ListView as well as the data, and it is rebuilt on
					// each first load.
					mAdapter = new CityAdapter(CityListActivity.this,mListView);
					mAdapter.setDataSource(mListSource);	
					mAdapter.notifyDataSetChanged();
					mListView.setAdapter(mAdapter);	
										
				}

				removeMessages(8);
				break;
				
			case 19:
				
				// Message 19 is posted only when the worker saw a non-empty page, and this check
				// guards that same field again.
				if(mTempListListSource!=null) {
					mListSource.addAll(mTempListListSource);
				}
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
		}catch(Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		
		try {
			// The size check keeps a tap on a position past the end of the list from indexing
			// mListSource.
			if(mListSource!=null && mListSource.size()>position) {
				Intent intent = new Intent(CityListActivity.this, CityTravelActivity.class);
				// CityVO is passed through one of putExtra's Parcelable or Serializable overloads.
				// The caller reads it back under the key "cityvo".
				intent.putExtra("cityvo", mListSource.get(position));
				// The result is set before finish() so that it reaches the calling activity's
				// onActivityResult.
				setResult(Activity.RESULT_OK,intent);
				finish();
				
			}
		}catch(Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}

	}	
	
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, CityListActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		// The tag and id match CityLYQActivity's, so each resume replaces the other screen's
		// notification.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press of the back key finishes the activity here and reports it as
		// unhandled. Auto-repeats and all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
