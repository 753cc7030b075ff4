/*
 * Shows the points of interest held in StorageVO.youJiDetailVO in a pull-to-refresh list, or an
 * empty-state text when there are none. Tapping a row stores that item's code in StorageVO.poicode
 * and opens PoiDetailActivity. The back button closes the screen, and the home button starts
 * MainActivity first. The whole list is shown at once, so a pull only shows a "last item" toast
 * and sends message 59 to the handler, which ends the refresh. Each onResume also posts a
 * persistent notification that brings this screen back.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.SpecialPoiAdapter;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

public class YouJiPoiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "YouJiPoiActivity";
	private Button btnBack, btnHome;
	private TextView emptyText;
	
	private Context mContext;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	private SpecialPoiAdapter mAdapter = null;

	/**
	 * Static, so these counters outlive this activity and are shared with any other instance;
	 * showPoiList sets startpos and mTotalCount to the list size.
	 */
	public static int mTotalCount, startpos = 0, eachpage = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youji_poi);
		mContext = this;
		init();
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		
		emptyText = (TextView) findViewById(R.id.emptyText);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {			
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";mTotalCount:"+mTotalCount);
				// After showPoiList both counters hold the list size, so with data present every
				// pull takes this branch. Example: 12 items give startpos 12 and mTotalCount 12.
				if(startpos >= mTotalCount){
					Tools.showLongToast(mContext, "已经到最后一条数据");
					// The refreshing state is reset through the handler's message 59 rather than
					// inline here.
					mHandler.sendEmptyMessage(59);
					return ;
				}
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		showPoiList();
	}

	private void showPoiList() {
		// A missing detail object or an empty list hides the list and shows the empty text
		// instead.
		if (StorageVO.youJiDetailVO == null || StorageVO.youJiDetailVO.getPoilist().size() <= 0) {
			showEmpty();
		} else {
			startpos = StorageVO.youJiDetailVO.getPoilist().size();
			mTotalCount = startpos;
			mAdapter = new SpecialPoiAdapter(this, mListView);
			// The adapter gets the same list object that StorageVO holds, not a separate one.
			mAdapter.setDataSource(StorageVO.youJiDetailVO.getPoilist());
			mAdapter.notifyDataSetChanged();
			mListView.setAdapter(mAdapter);
		}
	}

	private void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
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
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// The size check skips clicks whose position lies past the end of the stored list.
			if (StorageVO.youJiDetailVO != null && StorageVO.youJiDetailVO.getPoilist().size() > position) {
				PoiVO vo = (PoiVO) StorageVO.youJiDetailVO.getPoilist().get(position);
				// The chosen code goes to the detail screen through the shared StorageVO fields,
				// not through intent extras.
				StorageVO.fromDownload = false;
				StorageVO.poicode = vo.getCode();
				Intent it = new Intent();
				it.setClass(mContext, PoiDetailActivity.class);
				startActivity(it);
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 58: {//下拉刷新,加载数据
				mPullRefreshListView.setRefreshing(true);
				// Removing any queued messages with the same code makes a burst of requests cause
				// one state change.
				removeMessages(58);
				break;
			}
			case 59:{
				// 停止下拉刷新
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume(){
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "游记中的景点列表页面");
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobileProbe.onPause(this,"游记中的景点列表页面");
	}
	
	private void showNotify(){
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, YouJiPoiActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

		Notification myNoti = new Notification();
		// FLAG_NO_CLEAR keeps the notification from being dismissed by clear-all. Posting under
		// tag "QuLvYou" with id 1002 replaces the same notification on each resume instead of
		// adding another.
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
		// The first back press finishes the activity and returns false without calling super.
		// Held-key repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
