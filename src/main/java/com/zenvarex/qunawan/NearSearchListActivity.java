/*
 * Shows points of interest within 5000 metres of a stored coordinate, for a category chosen
 * elsewhere through StorageVO.searchType. onCreate builds the views and shows the progress area.
 * Each onResume starts the shared map manager held in StorageVO and issues the nearby search. The
 * search listener stores the result in mListSource and posts message codes to mHandler, which
 * switches between the progress, empty and list views. Tapping a row either asks for details by
 * uid, or stores the point in StorageVO and opens PoiTrafficActivity.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.NearSearchAdapter;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase.OnRefreshListener;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;

public class NearSearchListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Prefixes the log line written by the generic exception branch in onClick.
	 */
	private static final String TAG = "NearFindListActivity";
	/**
	 * Static so the anonymous search listener and the handler can show toasts; it is set in
	 * onCreate before init runs.
	 */
	private static Context mContext = null;

	/**
	 * Shared layout params for the loading row built in init: wrap-content for the spinner and
	 * row, fill-parent for the text.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	private NearSearchAdapter nearSearchAdapter = null;
	private Button btnBack;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private TextView title;
	private LinearLayout layoutAll;
	private LinearLayout layoutProgress;
	private TextView emptyText;
	private ListView listView;
	/**
	 * Holds the last successful search result; it stays null until onGetPoiResult gets error 0
	 * with a result, and it is read by handler case 8 and by onItemClick.
	 */
	private ArrayList<MKPoiInfo> mListSource = null;
	/**
	 * Created once in iniMKSearch and reused on later resumes, so its listener is registered only
	 * once.
	 */
	MKSearch mSearch = null;

	private PullToRefreshListView mPullAllListView;

	/**
	 * Used by message 38 for the category that runs no search.
	 */
	private void showEmptyContent() {
		layoutAll.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before init, which finds its views in this layout.
		this.setContentView(R.layout.near_search);

		mContext = getApplicationContext();
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "周边查找列表页面");
		// The map manager is shared through StorageVO and may be null; pause and resume both check
		// it, so no search is issued while it is unset.
		if (StorageVO.mBMapMan != null) {
			StorageVO.mBMapMan.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this, "周边查找列表页面");
		if (StorageVO.mBMapMan != null) {
			StorageVO.mBMapMan.start();
			// Runs on every resume, so returning from PoiTrafficActivity repeats the search and
			// rebuilds the adapter.
			iniMKSearch();
		}
		// Reposts on every resume with the same tag and id, so it replaces the earlier
		// notification instead of adding another.
		showNotify();
	}

	private void init() {
		// Builds a centred row holding a spinner and the loading text, wrapped in loadingLayout.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		layout.addView(progressBar, WClayoutParams);
		TextView textView = new TextView(this);
		textView.setText(this.getString(R.string.text_loading));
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
		title = (TextView) findViewById(R.id.title);

		layoutAll = (LinearLayout) findViewById(R.id.layoutAll);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		emptyText = (TextView) findViewById(R.id.emptyText);

		// Picks the title from searchType 0 to 8, in the same order as the keywords in
		// iniMKSearch; any other value keeps the layout's title.
		if (StorageVO.searchType == 0) {
			title.setText("周边酒店");
		} else if (StorageVO.searchType == 1) {
			title.setText("周边餐饮");
		} else if (StorageVO.searchType == 2) {
			title.setText("周边交通");
		} else if (StorageVO.searchType == 3) {
			title.setText("周边银行");
		} else if (StorageVO.searchType == 4) {
			title.setText("周边购物");
		} else if (StorageVO.searchType == 5) {
			title.setText("周边电影院");
		} else if (StorageVO.searchType == 6) {
			title.setText("周边KTV");
		} else if (StorageVO.searchType == 7) {
			title.setText("周边加油站");
		} else if (StorageVO.searchType == 8) {
			title.setText("周边停车场");
		}

		mPullAllListView = (PullToRefreshListView) findViewById(R.id.listView);
		// There is no paging, so a pull only shows a toast and message 59 ends the refresh at
		// once.
		mPullAllListView.setOnRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh() {
				Tools.showLongToast(mContext, "已经到最后一条数据");
				mHandler.sendEmptyMessage(59);
				return;
			}
		});
		listView = mPullAllListView.getRefreshableView();
		listView.setOnItemClickListener(this);
		// Shows the progress area until a search callback or the category-2 branch sends message
		// 7.
		mHandler.sendEmptyMessage(6);
	}

	private void iniMKSearch() {

		if (mSearch == null) {
			mSearch = new MKSearch();
			mSearch.init(StorageVO.mBMapMan, new MKSearchListener() {

				@Override
				public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				}

				@Override
				public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
					// Hides progress first, whatever the outcome: 100 means no result, 0 with a
					// non-null result fills the list, and any other code shows a generic error
					// while keeping the old list.
					mHandler.sendEmptyMessage(7);
					// 100: no result found
					if (error == 100) {
						Tools.showLongToast(mContext, "抱歉，未找到结果");
					} else if (error == 0 && res != null) {
						// Message 8 then builds the adapter from this list.
						mListSource = res.getAllPoi();
						mHandler.sendEmptyMessage(8);
					} else {
						Tools.showLongToast(mContext, "搜索出错啦..");
					}
				}

				@Override
				public void onGetPoiDetailSearchResult(int type, int iError) {
				}

				@Override
				public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				}

				@Override
				public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				}

				@Override
				public void onGetBusDetailResult(MKBusLineResult result, int iError) {}

				@Override
				public void onGetAddrResult(MKAddrInfo res, int error) {
				}

				@Override
				public void onGetShareUrlResult(MKShareUrlResult result, int type, int iError) {
				}

				@Override
				public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				}

			});
		}

		if (StorageVO.searchType == 0) {
			// Degrees are scaled to integer microdegrees and truncated, e.g. 39.915 becomes
			// 39915000; the radius is 5000.
			mSearch.poiSearchNearBy("酒店", new GeoPoint((int) (StorageVO.poiLat * 1e6), (int) (StorageVO.poiLng * 1e6)), 5000);
		} else if (StorageVO.searchType == 1) {
			mSearch.poiSearchNearBy("餐饮", new GeoPoint((int) (StorageVO.poiLat * 1e6), (int) (StorageVO.poiLng * 1e6)), 5000);
		} else if (StorageVO.searchType == 2) {
			// no nearby search for traffic
			mHandler.sendEmptyMessage(7);
			// Category 2 runs no search: progress is hidden and the empty text is shown.
			mHandler.sendEmptyMessage(38);
		} else if (StorageVO.searchType == 3) {
			mSearch.poiSearchNearBy("银行", new GeoPoint((int) (StorageVO.poiLat * 1e6), (int) (StorageVO.poiLng * 1e6)), 5000);
		} else if (StorageVO.searchType == 4) {
			mSearch.poiSearchNearBy("购物", new GeoPoint((int) (StorageVO.poiLat * 1e6), (int) (StorageVO.poiLng * 1e6)), 5000);
		} else if (StorageVO.searchType == 5) {
			mSearch.poiSearchNearBy("电影院", new GeoPoint((int) (StorageVO.poiLat * 1e6), (int) (StorageVO.poiLng * 1e6)), 5000);
		} else if (StorageVO.searchType == 6) {
			mSearch.poiSearchNearBy("KTV", new GeoPoint((int) (StorageVO.poiLat * 1e6), (int) (StorageVO.poiLng * 1e6)), 5000);
		} else if (StorageVO.searchType == 7) {
			mSearch.poiSearchNearBy("加油站", new GeoPoint((int) (StorageVO.poiLat * 1e6), (int) (StorageVO.poiLng * 1e6)), 5000);
		} else if (StorageVO.searchType == 8) {
			mSearch.poiSearchNearBy("停车场", new GeoPoint((int) (StorageVO.poiLat * 1e6), (int) (StorageVO.poiLng * 1e6)), 5000);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position indexes mListSource directly; taps before any result or on a null entry are
		// ignored.
		if (mListSource == null || mListSource.get(position) == null) {
			return;
		}
		MKPoiInfo poi = mListSource.get(position);
		// With cater details, only a detail search by uid is sent and no activity starts here.
		if(poi.hasCaterDetails == true){
			//获取POI详情
			mSearch.poiDetailSearch(poi.uid);
		}else{
			PoiDetailVO poiDetailVO = new PoiDetailVO();
			poiDetailVO.setName(poi.name);
			// Reverses the scaling, e.g. 39915000 / 1E6 gives 39.915.
			poiDetailVO.setLat(poi.pt.getLatitudeE6() / 1E6);
			poiDetailVO.setLng(poi.pt.getLongitudeE6() / 1E6);
			// Puts the chosen point in shared StorageVO before PoiTrafficActivity starts.
			StorageVO.poiDetailVO = poiDetailVO;
			Intent it = new Intent();
			it.setClass(mContext, PoiTrafficActivity.class);
			startActivity(it);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Only the back button is handled; other ids fall through without effect.
			switch (v.getId()) {
			case R.id.btnBack:
				this.finish();
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	// 创建状态栏通知
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, NearSearchListActivity.class);
		// Brings an existing instance of this activity to the front instead of stacking a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

		Notification myNoti = new Notification();
		// Keeps the notification from being removed by a clear-all.
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;

		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		// The tag and id pair identifies this notification, so later calls replace it.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created as a field on the main thread, so each code below updates views on the UI thread: 6
	 * and 7 show and hide progress, 8 shows results, 38 shows empty, 58 and 59 start and end the
	 * pull refresh.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each case drops queued copies of its own code, so a burst of the same message
				// acts once.
				this.removeMessages(0);
				Tools.showLongToast(NearSearchListActivity.mContext, NearSearchListActivity.this.getString(R.string.network_error));
				break;
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
			case 8:
				// Only an empty non-null list shows the empty text; otherwise a new adapter is
				// built and set each time.
				if (mListSource != null && mListSource.size() == 0) {
					layoutAll.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					layoutAll.setVisibility(View.VISIBLE);
					nearSearchAdapter = new NearSearchAdapter(NearSearchListActivity.this, listView);
					nearSearchAdapter.setSearchType(StorageVO.searchType);
					nearSearchAdapter.setDataSource(mListSource);
					nearSearchAdapter.notifyDataSetChanged();
					listView.setAdapter(nearSearchAdapter);
				}
				this.removeMessages(8);
				break;
			case 9:
				// Expects msg.obj to be non-null, since it is turned into the toast text.
				Tools.showLongToast(NearSearchListActivity.mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			case 38:
				showEmptyContent();
				this.removeMessages(38);
				break;
			case 58:
				mPullAllListView.setRefreshing(true);
				this.removeMessages(58);
				break;
			case 59:
				mPullAllListView.setRefreshing(false);
				// Clears the refreshing state and finishes the pull animation started by
				// onRefresh.
				mPullAllListView.onRefreshComplete();
				this.removeMessages(59);
				break;
			}
		}
	};
}
