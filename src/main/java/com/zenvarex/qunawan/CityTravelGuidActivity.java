/*
 * Shows a paged list of travel guides for the city held in StorageVO.cityDetailVO, and opens a
 * guide's detail page when a row is tapped. Worker threads fetch each page through HttpImpl and
 * report back to mHandler with integer message codes, and mHandler does all view updates on the
 * main thread. The first load resets startpos to 0 and, if the page is not empty, takes
 * mTotalCount from the first item. The pull gesture then fetches further pages while startpos is
 * below mTotalCount and appends them to mListSource.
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
import com.zenvarex.qunawan.adapter.CityTravelGuidAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CityTravelGuidVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 城市旅游攻略
 * 
 */
public class CityTravelGuidActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "CityTravelGuidActivity";
	private Context mContext;
	private HttpImpl mhttp = null;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
	private Button btnBack;
	private LinearLayout layoutProgress;
    private ArrayList<CityTravelGuidVO> mListSource = new ArrayList<CityTravelGuidVO>();
    private ArrayList<CityTravelGuidVO> mTempListListSource = new ArrayList<CityTravelGuidVO>();
	private CityTravelGuidAdapter mAdapter = null;
	/**
	 * Offset of the next page to request; static, so it is shared by every instance of this
	 * activity. A non-empty first page sets it to 20, and each appended page adds another 20.
	 */
	public static int startpos = 0;
	/**
	 * Page size sent with every request and added to startpos after each page.
	 */
	public static int eachpage = 20;	
	/**
	 * Total row count reported by the server, also static. It is reset to 0 before each first
	 * load, and only a non-empty first page overwrites it.
	 */
	private static int mTotalCount = 0;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_travel_guid);
		mContext=this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();

		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		layoutProgress = (LinearLayout) this.findViewById(R.id.layoutProgress);
		layoutProgress.setVisibility(View.VISIBLE);
		
		emptyText=(TextView) findViewById(R.id.emptyText);

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listview);
        // The pull gesture loads the next page rather than reloading. With mTotalCount 45 and
        // startpos 40 another page is fetched; at startpos 60 the toast is shown and message 59 is
        // sent by hand, because no fetch will end the refresh indicator.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
                       Log.d("PullToRefreshScrollView", 
     	                   "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:" + startpos + ";hotCount:" + mTotalCount);

                       if (startpos < mTotalCount) {
     	                   getMoreCityTravelGuidList();
                       } else {
     	                Tools.showLongToast(mContext, "已经到最后一条数据");
     	                mHandler.sendEmptyMessage(59);
                       }
            }
        });
        
		mListView=mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		
		// With the total at 0, a pull made before the first page arrives, or after an empty first
		// page, finds startpos not below the total and fetches nothing.
		mTotalCount = 0;
		getCityTravelGuidList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The notification is posted again on every resume.
		showNotify();
		MobileProbe.onResume(this, "城市旅游攻略页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "城市旅游攻略页面");
	}

	/**
	 * Runs on a new thread. startpos is reset to 0 before the request, and message 6 shows the
	 * progress layout. Message 8 is sent only for a non-null result, and the finally block sends 7
	 * so the progress layout is hidden even after a caught exception.
	 */
	private void getCityTravelGuidList() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					startpos=0;
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("cityid", String.valueOf(StorageVO.cityDetailVO.getCityid()));
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					mListSource = mhttp.getCityTravelGuidList(mHandler,"https://mobileapp.travel-api.example/api/mobile/qunawan/city/gonglue", params);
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

		Thread thread = new Thread(task);
		thread.start();
	}
	
	/**
	 * The page goes into mTempListListSource. startpos is advanced here on the worker thread as
	 * soon as a non-null page returns, before message 19 appends that page on the main thread.
	 * Message 58 starts the refresh indicator, and message 59 in the finally block always ends it.
	 */
	private void getMoreCityTravelGuidList() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("cityid", String.valueOf(StorageVO.cityDetailVO.getCityid()));
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					mTempListListSource = mhttp.getCityTravelGuidList(mHandler,"https://mobileapp.travel-api.example/api/mobile/qunawan/city/gonglue", params);
					if (mTempListListSource != null) {
						startpos=startpos+eachpage;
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

		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Created on the main thread, so every case below touches views safely. Each case removes
	 * other queued messages with the same code, so duplicates that are already pending are
	 * dropped.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 58:
				// 开始刷新
				mPullRefreshListView.setRefreshing(true);
				removeMessages(58);
				break;
				
			case 59:
				// 刷新完成
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				this.removeMessages(0);
				break;
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
			case 9:
				// Expects msg.obj to be non-null text.
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;

			case 8:
				// 初始化列表
				if (mListSource != null && mListSource.size() != 0) {
					startpos=startpos+eachpage;
					mTotalCount=mListSource.get(0).getCount();
					emptyText.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter = new CityTravelGuidAdapter(CityTravelGuidActivity.this);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				} else {
					emptyText.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}

				this.removeMessages(8);
				break;
			case 19:
				// 追加下一页数据
				mListSource.addAll(mTempListListSource);
				mAdapter.notifyDataSetChanged();
				this.removeMessages(19);
				break;
			}
		}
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
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog("CityTravelGuidActivity\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Posts a notification that cannot be cleared, using tag "QuLvYou" and id 1002, so each call
	 * replaces the previous one with that tag and id. Tapping it brings this activity to the front
	 * with FLAG_ACTIVITY_REORDER_TO_FRONT.
	 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, CityTravelGuidActivity.class);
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
		notiManager.notify("QuLvYou", 1002, myNoti); 
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into mListSource. The selected guide is handed
		// over through the static StorageVO.YouJiVo with only its yid set, not through Intent
		// extras.
		if (null==mListSource || null==mListSource.get(position)) return;

			YouJiVo vo=new YouJiVo();
			vo.setYid(mListSource.get(position).getYid());
			StorageVO.YouJiVo=vo;
			Intent intent = new Intent(mContext, YouJiDetailActivity.class);
			startActivity(intent);
	}
}
